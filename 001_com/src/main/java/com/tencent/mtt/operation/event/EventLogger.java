/*
 * Static entry point for recording diagnostic events; one logger is picked per process when the
 * class loads. In the browser process, events go straight to EventRecorder; in any other process,
 * they are inserted through the operation data content provider. The recordEvent overloads fill
 * missing arguments with an empty detail, type 1 and status -1 before calling writeEvent.
 * getAllEvents reads the saved files back through EventRecorder in either process.
 */
package com.tencent.mtt.operation.event;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.operation.stat.OperationDataContentProvider;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EventLogger {

	static EventLogger instance = null;
	
	static {
		// The process check runs once, in the static initializer, so every later call in this
		// process uses the same implementation.
		if(instance == null){
		    if(ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())){
		    	instance = new DirectEventLogger();
		    }else{
		    	instance = new ProviderEventLogger();
		    }
		}
	}
	
	/**
	 * The recordEventLegacy overloads have empty bodies, so calls through any of them record
	 * nothing.
	 */
	@Deprecated
	public static void recordEventLegacy(String business, String category,String summary,String owner) {
		
	}
	
	@Deprecated
	public static void recordEventLegacy(String business, String category,String summary,String detail, String owner) {
		
	}
	
	@Deprecated
	public static void recordEventLegacy(String business, String category,String summary,String detail, String owner, int type) {
		
	}
	
	@Deprecated
	public static void recordEventLegacy(String business, String category,String summary,String detail, String owner, int type, int status){
		
	}
	
    public static void recordEvent(String business, String category,String summary,String owner) {
    	instance.writeEvent(business,category,summary,"",owner,1,-1);
    }

    public static void recordEvent(String business, String category,String summary,String detail, String owner, int type) {
    	instance.writeEvent(business,category,summary,detail,owner,type,-1);
    }

    public static void recordEvent(String business, String category,String summary,String detail, String owner, int type, int status) {
    	instance.writeEvent(business,category,summary,detail,owner,type,status);
    }

    public static void recordEvent(String business, String category,String summary,String detail, String owner) {
    	instance.writeEvent(business,category,summary,detail,owner,1,-1);
    }

    /** Records an event of type 1 with the given status (-1: no cleanup asked). */
    public static void recordEventResult(String business, String category,String summary,String detail, String owner, int status) {
    	instance.writeEvent(business,category,summary,detail,owner,1,status);
    }

    /**
     * Has the same effect as the seven-argument recordEvent: type and status are passed through
     * unchanged.
     */
    public static void recordEventWithLevel(String business, String category,String summary,String detail, String owner, int type, int status) {
    	instance.writeEvent(business,category,summary,detail,owner,type,status);
    }

    public static HashMap<String, HashMap<String, ArrayList<EventRecord>>> getAllEvents(){
    	return EventRecorder.loadAll();
    }
    
	/**
	 * Receives the arguments with defaults already applied. Status -1 asks for no cleanup; any
	 * other value makes EventRecorder queue the business's file for trimming.
	 */
	protected abstract void writeEvent(String business, String category,String summary,String detail, String owner, int type, int status);
	
	// Used outside the browser process: events go through the content provider
	private static class ProviderEventLogger extends EventLogger {
	   
		Uri logUri ;
		
		ContentResolver resolver;
		
		public ProviderEventLogger(){
	        // Built once per logger; every insert targets this log path under the provider's
	        // authority.
	        logUri = Uri.parse("content://" + OperationDataContentProvider.AUTHORITY + "/log");
		    resolver = ContextHolder.getAppContext().getContentResolver();
		}
		
		@Override
		protected void writeEvent(String business, String category,
				String summary, String detail, String owner, int type, int valid) {
			
			ContentValues cvs = new ContentValues();
			// The keys are the strings 0 to 6 in argument order, so anything reading these values
			// must use the same numbering. This numbering differs from the JSON key order in
			// EventRecord.
			cvs.put(String.valueOf(0), business);
			cvs.put(String.valueOf(1), category);
			cvs.put(String.valueOf(2), summary);
			cvs.put(String.valueOf(3), detail);
			cvs.put(String.valueOf(4), owner);
			cvs.put(String.valueOf(5), type);
			cvs.put(String.valueOf(6), valid);
			
			// A failing insert is printed and dropped, so callers never see the exception.
			try{
			    resolver.insert(logUri, cvs);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	private static class DirectEventLogger extends EventLogger {

		@Override
		protected void writeEvent(String business, String category,
				String summary, String detail, String owner, int type, int status) {
			// Same-process path: the record is built and queued to EventRecorder's handler thread,
			// so this call does not touch files itself.
			EventRecorder.record(business,category,summary,detail,owner,type,status);
		}
		
	}
	
	
}
