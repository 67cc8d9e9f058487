package com.tencent.mtt.video.browser.export.data;

/**
 * A drama (a series or a single video) as stored in the history database. Unset fields (null or
 * 0) are left unchanged when the drama is written.
 */
public class H5VideoDramaInfo {
    public String mDramaId;
    public String mVideoId;
    public String mDramaName;
    public int mDramaType;
    public int mCurrentSubId;
    public int mMaxSubId;
    public int mMaxSetNum;
    public int mTotalCount;
    public long mVisitTime;
    public String mVideoFrom;
    public int mListItemShowType;
}
