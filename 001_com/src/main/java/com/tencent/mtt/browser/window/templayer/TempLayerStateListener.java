/*
 * Lifecycle callbacks that TempLayerHost.createStateListener returns for a web page.
 */
package com.tencent.mtt.browser.window.templayer;

public interface TempLayerStateListener
{
	void setActive(boolean active);
	void onStart();
	void onStop();
	void onResume();
	void onPause();
}
