package com.tencent.mtt.browser.window;

import android.text.TextUtils;

/**
 * How a page opened by another app behaves once the user goes back past its first page: whether
 * the toolbar back and the key back are taken by the opener, and what is done when it closes.
 * A back URL, when set, is the page's home URL.
 */
public abstract class HomePageOpener {
    protected String backUrl = null;
    protected String pid = null;

    public void setBackUrl(String url) {
        backUrl = url;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public String getHomeUrl() {
        return TextUtils.isEmpty(backUrl) ? "xf://home/?opt=2" : backUrl;
    }

    public String getPreloadUrl() {
        return getHomeUrl();
    }

    public abstract boolean handlesBottomBack();

    public abstract boolean handlesKeyBack();

    /** The opener's page is left: windowId is its window, isForFinish true when its activity finishes. */
    public void onClose(int windowId, boolean isForFinish, PageFrame frame) {
    }
}
