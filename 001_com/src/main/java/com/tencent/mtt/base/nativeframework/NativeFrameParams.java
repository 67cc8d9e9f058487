/*
 * Callback that receives a newly prepared page together with the page it replaces.
 */
package com.tencent.mtt.base.nativeframework;

import com.tencent.mtt.browser.window.WebPage;

public  interface  NativeFrameParams {
    public void onNativePagePrepared(WebPage newPage, WebPage previous);
}
