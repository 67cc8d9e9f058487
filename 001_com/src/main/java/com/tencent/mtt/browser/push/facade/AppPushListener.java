/*
 * Callback for one app's push state, given its old state and whether the user changed it.
 */
package com.tencent.mtt.browser.push.facade;

public interface AppPushListener {
    public void onAppPushChanged(int id, int oldState, boolean byUser);
}
