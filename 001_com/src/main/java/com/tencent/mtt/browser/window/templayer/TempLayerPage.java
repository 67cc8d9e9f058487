package com.tencent.mtt.browser.window.templayer;

import com.tencent.mtt.browser.window.WebPage;

/**
 * A web page hosted in a temp layer (TempLayerWebPage), as the web-view extensions see it.
 */
public interface TempLayerPage extends WebPage {
}
