/*
 * Hands a result back as a plain Object together with an isHouse flag.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

/**
 * 结果回调
 */
public interface DataCallback {
    void onResult(Object data, boolean isHouse);
}
