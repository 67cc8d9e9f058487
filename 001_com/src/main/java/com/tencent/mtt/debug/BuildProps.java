/*
 * Holds a pluggable IBuildProps implementation. isDiscardPushLog delegates to it, and answers true
 * while setImpl has not supplied one or has set it back to null.
 */
package com.tencent.mtt.debug;

public class BuildProps {
	
	private static IBuildProps impl = null;
	
	public static void setImpl(IBuildProps a){
		impl = a;
	}
	
	public static interface IBuildProps{
		public boolean isDiscardPushLog();
	}
	
	
	public static boolean isDiscardPushLog(){
		if(impl != null){
			return impl.isDiscardPushLog();
		}
		
		return true;
	}

}
