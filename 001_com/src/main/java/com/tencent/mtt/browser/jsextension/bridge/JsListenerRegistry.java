/*
 * Keeps one process-wide list of JsApiLoadListener objects and forwards load-result events to
 * them. Adding and removing happen under the registry's own lock, with null and duplicate
 * listeners ignored. dispatchEvent holds the same lock while calling every registered listener in
 * the order they were added, and an exception from one listener is printed without stopping
 * delivery to the rest.
 */
package com.tencent.mtt.browser.jsextension.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.facade.JsApiLoadListener;

import java.util.ArrayList;

public class JsListenerRegistry {

	private static JsListenerRegistry instance;
	
	private ArrayList<JsApiLoadListener> listeners = new ArrayList<JsApiLoadListener>();
	
	public static JsListenerRegistry getInstance(){
		if(null == instance)
			instance  = new JsListenerRegistry();
		return instance;
	}
	
	private JsListenerRegistry(){
	}
	
	@JavascriptInterface
	public void addListener(JsApiLoadListener listener){
		synchronized(this){
			if(null != listener &&  !listeners.contains(listener))
				listeners.add(listener);
		}
	}
	
	@JavascriptInterface
	public void removeListener(JsApiLoadListener listener){
		synchronized(this){
			if(null != listener && listeners.contains(listener))
				listeners.remove(listener);
		}
	}
	
	void dispatchEvent(String event,String topkey){
		// Events with an empty name or key are dropped before the lock is taken.
		if(TextUtils.isEmpty(event) || TextUtils.isEmpty(topkey))
			return ; 
		synchronized(this){
			if(listeners.size() > 0){
				for(JsApiLoadListener listener:listeners){
					try{
					listener.onLoadResult(event, topkey);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
}
