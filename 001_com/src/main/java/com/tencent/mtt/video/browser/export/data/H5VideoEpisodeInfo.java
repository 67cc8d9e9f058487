package com.tencent.mtt.video.browser.export.data;

import android.os.Bundle;

/**
 * One episode of a drama with its resume state. When read from the database the drama's and
 * visit's fields (video id, name, type, sub id counters) are filled in as well.
 */
public class H5VideoEpisodeInfo {
    public String mEpisodeId;
    public String mDramaId;
    public int mSubId;
    public int mSetNum;
    public String mWebUrl;
    public String mVideoUrl;
    public String mTitle;
    public int mEpisodePageNo;
    public int mTaskId;
    public int mPlayedTime;
    public int mTotalTime;
    public int mSelectedAudioIdx = -1;
    public int mSelectedSubtitleIdx = -1;
    public Bundle mExtraData;

    public String mVideoId;
    public String mDramaName;
    public int mDramaType;
    public String mVideoFrom;
    public int mCurrentSubId;
    public int mMaxSubId;
    public int mMaxSetNum;
    public int mTotalCount;
    public int mMaxVideoSubId;

    /** A drama of more than one episode. */
    public boolean hasEpisodes() {
        return mTotalCount > 1 || mMaxSubId > 1 || mMaxSetNum > 1;
    }
}
