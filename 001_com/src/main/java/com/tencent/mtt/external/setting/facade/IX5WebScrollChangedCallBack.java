package com.tencent.mtt.external.setting.facade;

/**
 * Told when the web view's scroll state changes.
 */
public interface IX5WebScrollChangedCallBack {
    void onScrollChanged(boolean visible, int wv, int ot);
}
