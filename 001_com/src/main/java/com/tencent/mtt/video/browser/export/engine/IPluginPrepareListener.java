/*
 * Callbacks that report a named plugin's preparation: prepare start, download start and byte
 * progress, then a finish with item info, state, error code and throwable.
 */
package com.tencent.mtt.video.browser.export.engine;

import com.tencent.common.plugin.QBPluginItemInfo;

public interface IPluginPrepareListener 
{
	public void onPluginPrepareStart(String pluginName);
	public void onPluginDownloadProgress(String pluginName, int loadedSize, int totalSize);
	public void onPluginDownloadStart(String pluginName, int totalSize);
	public void onPluginPrepareFinished(String pluginName, QBPluginItemInfo info, int state, int errorCode, Throwable t);
}
