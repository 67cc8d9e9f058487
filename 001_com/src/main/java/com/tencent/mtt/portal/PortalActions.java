/*
 * Declares named, versioned actions and keeps one process-wide listener list for them.
 * getActionNamesJson serialises a fixed subset of the actions to a JSON array string.
 * dispatchToListeners passes an action to every registered Listener. sendReactEvent packs source
 * fields into a Bundle and forwards it to the React host engine, but only when that engine reports
 * ready.
 */
package com.tencent.mtt.portal;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.ListenerList;
import com.tencent.mtt.react.inhost.ReactHostEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class  PortalActions {

	
	public static Action SEND_ACTION = new Action("sendAction" , 1);
	public static Action LOG = new Action("log",1);
	public static Action OPEN_FEEDBACK = new Action("openFeedBack",1);
	public static Action SHARE = new Action("share" , 1);
	public static Action OPEN_PICTURE = new Action("openPicture",1);
	public static Action LOAD_NATIVE_PAGE = new Action("loadNativePage" , 1);
	public static Action LOAD_RN_PAGE = new Action("loadRNPage" , 1);
	public static Action BACK = new Action("back" , 1);
	public static Action INFO_USED_TIME = new Action("infoUsedTime" , 1);
	public static Action OPEN_MULTI_WND = new Action("openMultiWnd" , 1);//多窗口

	public static  Action SET_FONT_SIZE = new Action("setFontSize", 1);
	public static  Action SWITCH_SKIN = new Action("switchSkin", 1);
	public static  Action COMMENT = new Action("comment", 1);//点评
	public static  Action SAVE_PIC = new Action("savePic", 1);
	public static  Action SET_PAGE_TITLE = new Action("setPageTitle", 1);
	public static  Action SET_TOOLBAR_MODE = new Action("setToolbarMode", 1);
	

	/**
	 * Each entry has the form {"name":...,"version":...}; for example, LOG yields
	 * {"name":"log","version":1}. Only the constants put here are listed, so SET_FONT_SIZE,
	 * SWITCH_SKIN and COMMENT do not appear, and a new action must be added here to be included.
	 */
	public static String getActionNamesJson(){
		JSONArray array = new JSONArray();
		array.put(SEND_ACTION.toJson());
		array.put(LOG.toJson());
		array.put(OPEN_PICTURE.toJson());
		array.put(SHARE.toJson());
		array.put(OPEN_FEEDBACK.toJson());

		array.put(LOAD_NATIVE_PAGE.toJson());
		array.put(LOAD_RN_PAGE.toJson());
		array.put(BACK.toJson());
		array.put(INFO_USED_TIME.toJson());
		array.put(SAVE_PIC.toJson());
		array.put(SET_PAGE_TITLE.toJson());
		array.put(SET_TOOLBAR_MODE.toJson());
		array.put(OPEN_MULTI_WND.toJson());
		return array.toString();
	}	
	
	/**
	 * The list is static, so addListener and removeListener on any instance edit the same list
	 * that the static dispatch reads.
	 */
	public static final ListenerList<Listener> listeners = new ListenerList<Listener>();
	
	public void addListener(Listener l){
		listeners.add(l);
	}
	
	public void removeListener(Listener l){
		listeners.remove(l);
	}
	
	protected static void dispatchToListeners(String actionName , Bundle body){
		// Iterates over the result of getAll and calls each listener synchronously on the caller's
		// thread.
		for(Listener l:listeners.getAll()){
			l.onEvent(actionName, body);
		}
	}

	protected static void  sendReactEvent(String actionName , int sourceId , String tabId , String sourceType , String sourceSubType ,
										  String productTableName , String productId , Bundle extraBody){
		// When the engine is not ready, the event is dropped, not queued.
		if(ReactHostEngine.getInstance().isReady()){
			Bundle body = new Bundle();
			body.putInt("id", sourceId);
			body.putString("tabId", tabId);
			body.putString("type", sourceType);
			body.putString("module", productTableName);
			body.putString("primaryKey", productId);
			if(extraBody != null){
				// extraBody is merged after the fixed keys, so an extra entry named id, tabId,
				// type, module or primaryKey overwrites them. subType is written last, and only
				// when it is non-empty.
				body.putAll(extraBody);

			}
			if(!TextUtils.isEmpty(sourceSubType)){
				body.putString("subType",sourceSubType);
			}
			ReactHostEngine.getInstance().sendEvent(actionName , body);
		}

	}

	
	public static interface Listener{
		public void onEvent(String action , Bundle body);
	}
	
	
	
	public static class Action{
		
		final public String name;
		final public int version;
		
		public Action(String name ,  int version){
			this.name = name; 
			this.  version = version;
		}
		
		
		/**
		 * A JSONException from put is printed, and the partly filled object is still returned.
		 */
		public JSONObject toJson(){
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", name);
				obj.put("version", version);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}
	}

	
	
}
