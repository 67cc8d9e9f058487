/*
 * Builds the Tinker entry application, which hands app logic to MttApplication through
 * TinkerLoader. It also installs itself as the default uncaught-exception handler while keeping
 * the previous one. Activity starts from this context always get NEW_TASK, and exceptions thrown
 * while sending broadcasts are only printed, not raised.
 */
package com.tencent.mtt;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.app.TinkerApplication;

import java.lang.reflect.Method;

public class MttApplicationForTinker extends TinkerApplication implements Thread.UncaughtExceptionHandler{
    Thread.UncaughtExceptionHandler defaultHandler ;
    public MttApplicationForTinker(){
        // Passes Tinker flags 0, the names of the delegate and loader classes, and true for the
        // final Tinker option.
        super(0, "com.tencent.mtt.MttApplication",
        "com.tencent.tinker.loader.TinkerLoader",
        true);
        // The previous default handler is saved before this one replaces it, so crashes can still
        // be forwarded to it.
        defaultHandler =Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
	@Override
	public void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);          
		super.startActivity(intent);
	}

	@Override
	public void sendBroadcast(Intent ins) {
		try{
			super.sendBroadcast(ins);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void sendBroadcast(Intent intent, String receiverPermission) {
		try{
			super.sendBroadcast(intent, receiverPermission);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
    public void uncaughtException(Thread thread, Throwable throwable) {
		 // First tries a static uncaughtFastCrash method on RQDManager, looked up by reflection.
		 // Any failure there is printed and ignored. Afterwards, a throwable whose text contains
		 // TimeoutException sets force, so the saved default handler is not called for it.
		 boolean force = false;
        try{            
            String rqdManager = "com.tencent.mtt.external.rqd.RQDManager";
            Class<?> cls = Class.forName(rqdManager);
            if (cls == null) {
                return;
            }

            Method method =
                    cls.getDeclaredMethod("uncaughtFastCrash", new Class[]{Context.class, Thread.class, Throwable.class});
            if (method == null) {
                return;
            }
            method.invoke(null, this, thread, throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
		try{
			if(throwable!=null)
			{

			    String throwableStr = throwable.toString();
				if( throwableStr.contains("java.util.concurrent.TimeoutException") ) 
				{
					force = true;
				}
			}
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		if(defaultHandler !=null && !force)
		{
			defaultHandler.uncaughtException(thread, throwable);
		}
    }
}
