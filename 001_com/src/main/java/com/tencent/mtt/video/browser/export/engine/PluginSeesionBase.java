/*
 * Base session that prepares one plugin through the plugin system and relays its callbacks to the
 * registered listeners. A request first registers the listener, then either replays a cached
 * success at once or asks the plugin system to load the plugin, passing this object as the
 * callback. The system's later events reach the listener manager through the on* methods below. A
 * successful finish is cached in mPluginStatus and mPluginInfo.
 */
package com.tencent.mtt.video.browser.export.engine;

import android.content.Context;

import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;

public abstract class PluginSeesionBase implements IQBPluginSystemCallback
{
	public static final int PLUGIN_SESSION_ERROR_NORWPERMISSION = 20;
	public static final int PLUGIN_SESSION_ERROR_NO_PATH = 29;
	public static final int PLUGIN_SESSION_ERROR_UNKNOWN = 30;
	public static final int PLUGIN_SESSION_SO_LOAD_ERROR = 31;
	public static final int PLUGIN_SESSION_WDP_SO_INIT_ERROR = 32;

	protected QBPluginItemInfo mPluginInfo;
	/**
	 * Holds -1 until a finish with state 0 arrives, then stays 0; a later failure does not reset
	 * it.
	 */
	protected int mPluginStatus = -1;
	public QBPluginSystem mPluginSystem = null;
	protected PluginListenerManager mPluginListenerManager = new PluginListenerManager();
	private final Context mContext;
	public PluginSeesionBase(Context context)
	{
    	mContext  = context;
		mPluginSystem = QBPluginSystem.getInstance(context, 2);
	}


	public void reqPreparePlugin(IPluginPrepareListener listener, boolean loadLocal) {
		mPluginListenerManager.reqPreparePlugin(listener);
		doRequestPlugin(loadLocal);
	}


	protected void doRequestPlugin(boolean loadLocal) {
		// Once the plugin is prepared, the finish is replayed synchronously to every registered
		// listener, not only the new one, because listeners stay registered after a finish.
		if (mPluginStatus == 0)
			onPrepareFinished(getPluginName(), mPluginInfo, mPluginStatus, 0);
		else {
			// loadLocal selects LoadLocalPlugin instead of usePluginAsync; either way the outcome
			// comes back later through the callback methods of this object.
			if (loadLocal)
				QBPluginSystem.getInstance(mContext, 2).LoadLocalPlugin(getPluginName(), this, null, 2);
			else 
				QBPluginSystem.getInstance(mContext, 2).usePluginAsync(getPluginName(), 1, this, null, null,2);
		}
	}

	public void removeListener(IPluginPrepareListener listener)
	{
		mPluginListenerManager.removeListener(listener);
	}

	protected abstract String getPluginName();
	

	public void onDownloadCreateed(String arg0, String arg1) {
	}

	public void onDownloadProgress(String pluginName, int loadedSize, int totalSize) {
		mPluginListenerManager.notifyProgress(pluginName, loadedSize, totalSize); 
	}

	public void onDownloadStart(String pluginName, int totalSize) {
		mPluginListenerManager.notifyStart(pluginName, totalSize);
	}

	public void onDownloadSuccessed(String arg0, String arg1) {
	}

	public void onNeedDownloadNotify(String pluginName, boolean show) {
	}

	public void onPrepareFinished(String pluginName, QBPluginItemInfo info, int state, int errorCode) {
		if (state == 0) {
			mPluginStatus = 0;
			mPluginInfo = info;
		}
		notifyFinished(pluginName, info, state, errorCode, null);
	}
	
	protected void notifyFinished(String pluginName, QBPluginItemInfo info, int state, int errorCode, Throwable t) {
		mPluginListenerManager.notifyFinish(pluginName, info, state, errorCode, t);	
	}

	public void onPrepareStart(String pluginName) {
		mPluginListenerManager.notifyStart(pluginName);
	}
	
	public String getCurrentVersion() {
		// Reports "0" until a successful prepare has stored item info.
		return mPluginInfo!=null?mPluginInfo.mVersion:"0";
	}

}
