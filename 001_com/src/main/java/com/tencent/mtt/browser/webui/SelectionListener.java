/*
 * Callbacks signalling when a selection session starts and stops.
 */
package com.tencent.mtt.browser.webui;

public interface SelectionListener {
	public void onStart();
	public void onStop();
}
