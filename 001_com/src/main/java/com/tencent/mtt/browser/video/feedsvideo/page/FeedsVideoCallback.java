/*
 * Callback through which a feeds video page reports that it is exiting.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

public interface FeedsVideoCallback {
    void onExit();
}
