/*
 * Requests to reload a feed from the start or fetch its next page.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

public interface FeedsDataSource {
    void refresh();
    void loadMore();

}
