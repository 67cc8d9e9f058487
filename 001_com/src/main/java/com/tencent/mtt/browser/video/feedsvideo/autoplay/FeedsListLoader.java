/*
 * Receives video lists, replacing or appending them, and takes the source to call for more.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;

import java.util.ArrayList;

public interface FeedsListLoader {
    void setListener(FeedsDataSource listener);

    void loadVideos(ArrayList<AppFeedsRecommendedVideo> videos, boolean append);
}
