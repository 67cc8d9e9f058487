/*
 * Hooks to initialise, release and reset a push component.
 */
package com.tencent.mtt.browser.push.facade;

public interface PushLifecycle {
    public void onInit();

    public void onRelease();

    public void onReset();
}
