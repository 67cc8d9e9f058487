/*
 * Keeps a list of prepare listeners and fans plugin events out to them. Every access to the list
 * locks on the list itself, and each notify iterates a snapshot copy, so a listener can unregister
 * during a callback.
 */
package com.tencent.mtt.video.browser.export.engine;

import com.tencent.common.plugin.QBPluginItemInfo;

import java.util.ArrayList;

public class PluginListenerManager 
{
	protected ArrayList<IPluginPrepareListener> mListeners = new ArrayList<IPluginPrepareListener>();
	public PluginListenerManager()
	{
		
	}
	
	public void reqPreparePlugin(IPluginPrepareListener listener)
	{
		synchronized(mListeners) {
			// Null and already-registered listeners are ignored, so each listener receives an
			// event at most once per notify.
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}
	
	public void removeListener(IPluginPrepareListener listener)
	{
		synchronized(mListeners) {
			if (mListeners.contains(listener))
				mListeners.remove(listener);
		}		
	}

	
	public void notifyProgress(String pluginname, int loadedsize, int totalsiz)
	{
		// Callbacks run while holding the lock; a copy is iterated, so a listener may remove
		// itself here.
		synchronized (mListeners) {
			for(IPluginPrepareListener listener : new ArrayList<IPluginPrepareListener>(mListeners))
				listener.onPluginDownloadProgress(pluginname, loadedsize, totalsiz);
		}
	}
	
	public void notifyStart(String pluginname, int totalsiz)
	{
		synchronized (mListeners) {
			for(IPluginPrepareListener listener : new ArrayList<IPluginPrepareListener>(mListeners))
				listener.onPluginDownloadStart(pluginname, totalsiz);
		}
	}
	
	public void notifyFinish(String pluginname, QBPluginItemInfo info, int state, int errorCode, Throwable t)
	{
		// Unlike the other notifiers, the snapshot is taken under the lock but the callbacks run
		// after it is released, so a finish handler does not hold the lock while it works or
		// registers new listeners.
		ArrayList<IPluginPrepareListener> listeners = null;
		synchronized (mListeners) {
			listeners = new ArrayList<IPluginPrepareListener>(mListeners);
		}
		
		for(IPluginPrepareListener listener : listeners)
			listener.onPluginPrepareFinished(pluginname, info, state, errorCode, t);
	}

	/**
	 * Fires the same callback as notifyPrepareStart; this overload is the one reached from the
	 * session's onPrepareStart.
	 */
	public void notifyStart(String pluginname)
	{
		synchronized (mListeners) {
			for(IPluginPrepareListener listener : new ArrayList<IPluginPrepareListener>(mListeners))
				listener.onPluginPrepareStart(pluginname);
		}
	}

	public void notifyPrepareStart(String pluginName)
	{
		synchronized(mListeners) {
			for(IPluginPrepareListener listener : new ArrayList<IPluginPrepareListener>(mListeners))
				listener.onPluginPrepareStart(pluginName);
		}
	}
	
	public boolean hasListener()
	{
		boolean hasListener = false;
		synchronized(mListeners) {
			hasListener = mListeners.size() > 0;
		}
		return hasListener;		
	}

}
