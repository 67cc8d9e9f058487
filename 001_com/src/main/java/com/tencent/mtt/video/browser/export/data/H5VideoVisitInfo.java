package com.tencent.mtt.video.browser.export.data;

/**
 * A watched or followed video: its current drama, last visit time and favorite state (2 followed,
 * -2 unfollowed). Unset fields (null or 0) are left unchanged when the visit is written.
 */
public class H5VideoVisitInfo {
    public String mVideoId;
    public String mCurrentDramaId;
    public long mVisitTime;
    public int mFavorite;
    public long mAddToFavoriteTime;
    public String mDramaCoverUrl;
    public int mMaxVideoSubId;
    public H5VideoDramaInfo mCurrentDramaInfo;

    public boolean isFavorite() {
        return mFavorite > 0;
    }
}
