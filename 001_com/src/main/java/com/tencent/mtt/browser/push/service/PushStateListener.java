/*
 * Callback receiving an integer state code from the push service.
 */
package com.tencent.mtt.browser.push.service;

public interface PushStateListener {
	public void onStateChanged(int state);
}
