package com.tencent.mtt.browser.window.templayer;

/**
 * The JS API environment of a temp-layer web page; it follows the page's lifecycle.
 */
public interface IJsEnvironment extends TempLayerStateListener {
}
