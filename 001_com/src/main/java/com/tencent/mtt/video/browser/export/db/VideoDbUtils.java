package com.tencent.mtt.video.browser.export.db;

import android.database.Cursor;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;

/**
 * Ids and row mapping of the video history database. History cursors carry the visit, drama and
 * current episode columns under the names below.
 */
public class VideoDbUtils {
    public static final String COL_VIDEO_ID = "video_id";
    public static final String COL_CURRENT_DRAMA_ID = "current_drama_id";
    public static final String COL_VISIT_TIME = "visit_time";
    public static final String COL_FAVORITE = "favorite";
    public static final String COL_FAVORITE_TIME = "favorite_time";
    public static final String COL_COVER_URL = "cover_url";
    public static final String COL_MAX_VIDEO_SUB_ID = "max_video_sub_id";

    public static final String COL_DRAMA_ID = "drama_id";
    public static final String COL_DRAMA_NAME = "drama_name";
    public static final String COL_DRAMA_TYPE = "drama_type";
    public static final String COL_CURRENT_SUB_ID = "current_sub_id";
    public static final String COL_MAX_SUB_ID = "max_sub_id";
    public static final String COL_MAX_SET_NUM = "max_set_num";
    public static final String COL_TOTAL_COUNT = "total_count";
    public static final String COL_DRAMA_VISIT_TIME = "drama_visit_time";
    public static final String COL_VIDEO_FROM = "video_from";
    public static final String COL_SHOW_TYPE = "show_type";

    public static final String COL_EPISODE_ID = "episode_id";
    public static final String COL_SUB_ID = "sub_id";
    public static final String COL_SET_NUM = "set_num";
    public static final String COL_WEB_URL = "web_url";
    public static final String COL_VIDEO_URL = "video_url";
    public static final String COL_TITLE = "title";
    public static final String COL_PAGE_NO = "page_no";
    public static final String COL_TASK_ID = "task_id";
    public static final String COL_PLAYED_TIME = "played_time";
    public static final String COL_TOTAL_TIME = "total_time";
    public static final String COL_AUDIO_IDX = "audio_idx";
    public static final String COL_SUBTITLE_IDX = "subtitle_idx";

    public static String createEpisodeId(String url) {
        return Md5Utils.getMD5(url);
    }

    /** The source in a drama id made as videoId + "-" + source; -1 when it has none. */
    public static int getSrcFromDramaId(String dramaId) {
        if (dramaId == null) {
            return -1;
        }
        int pos = dramaId.lastIndexOf('-');
        try {
            return pos >= 0 ? Integer.parseInt(dramaId.substring(pos + 1)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The numeric video id in a drama id made as videoId + "-" + source; 0 when there is none. */
    public static long getVideoId(String dramaId) {
        if (dramaId == null) {
            return 0;
        }
        int pos = dramaId.lastIndexOf('-');
        try {
            return Long.parseLong(pos >= 0 ? dramaId.substring(0, pos) : dramaId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static H5VideoHistoryInfo cursorToVideoHistoryInfo(Cursor c) {
        H5VideoHistoryInfo info = new H5VideoHistoryInfo();
        info.mVisiInfo = cursorToVisitInfo(c);
        info.mDramaInfo = info.mVisiInfo.mCurrentDramaInfo;
        info.mCurrentEpisodeInfo = cursorToEpisodeInfo(c);
        return info;
    }

    public static H5VideoVisitInfo cursorToVisitInfo(Cursor c) {
        H5VideoVisitInfo visit = new H5VideoVisitInfo();
        visit.mVideoId = getString(c, COL_VIDEO_ID);
        visit.mCurrentDramaId = getString(c, COL_CURRENT_DRAMA_ID);
        visit.mVisitTime = getLong(c, COL_VISIT_TIME);
        visit.mFavorite = (int) getLong(c, COL_FAVORITE);
        visit.mAddToFavoriteTime = getLong(c, COL_FAVORITE_TIME);
        visit.mDramaCoverUrl = getString(c, COL_COVER_URL);
        visit.mMaxVideoSubId = (int) getLong(c, COL_MAX_VIDEO_SUB_ID);
        if (getString(c, COL_DRAMA_ID) != null) {
            visit.mCurrentDramaInfo = cursorToDramaInfo(c);
        }
        return visit;
    }

    public static H5VideoDramaInfo cursorToDramaInfo(Cursor c) {
        H5VideoDramaInfo drama = new H5VideoDramaInfo();
        drama.mDramaId = getString(c, COL_DRAMA_ID);
        drama.mVideoId = getString(c, COL_VIDEO_ID);
        drama.mDramaName = getString(c, COL_DRAMA_NAME);
        drama.mDramaType = (int) getLong(c, COL_DRAMA_TYPE);
        drama.mCurrentSubId = (int) getLong(c, COL_CURRENT_SUB_ID);
        drama.mMaxSubId = (int) getLong(c, COL_MAX_SUB_ID);
        drama.mMaxSetNum = (int) getLong(c, COL_MAX_SET_NUM);
        drama.mTotalCount = (int) getLong(c, COL_TOTAL_COUNT);
        drama.mVisitTime = getLong(c, COL_DRAMA_VISIT_TIME);
        drama.mVideoFrom = getString(c, COL_VIDEO_FROM);
        drama.mListItemShowType = (int) getLong(c, COL_SHOW_TYPE);
        return drama;
    }

    /** An episode row together with whatever drama and visit columns the cursor has. */
    public static H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor c) {
        H5VideoEpisodeInfo ep = new H5VideoEpisodeInfo();
        ep.mEpisodeId = getString(c, COL_EPISODE_ID);
        ep.mDramaId = getString(c, COL_DRAMA_ID);
        ep.mSubId = (int) getLong(c, COL_SUB_ID);
        ep.mSetNum = (int) getLong(c, COL_SET_NUM);
        ep.mWebUrl = getString(c, COL_WEB_URL);
        ep.mVideoUrl = getString(c, COL_VIDEO_URL);
        ep.mTitle = getString(c, COL_TITLE);
        ep.mEpisodePageNo = (int) getLong(c, COL_PAGE_NO);
        ep.mTaskId = (int) getLong(c, COL_TASK_ID);
        ep.mPlayedTime = (int) getLong(c, COL_PLAYED_TIME);
        ep.mTotalTime = (int) getLong(c, COL_TOTAL_TIME);
        ep.mSelectedAudioIdx = c.getColumnIndex(COL_AUDIO_IDX) >= 0 ? (int) getLong(c, COL_AUDIO_IDX) : -1;
        ep.mSelectedSubtitleIdx = c.getColumnIndex(COL_SUBTITLE_IDX) >= 0 ? (int) getLong(c, COL_SUBTITLE_IDX) : -1;
        ep.mVideoId = getString(c, COL_VIDEO_ID);
        ep.mDramaName = getString(c, COL_DRAMA_NAME);
        ep.mDramaType = (int) getLong(c, COL_DRAMA_TYPE);
        ep.mVideoFrom = getString(c, COL_VIDEO_FROM);
        ep.mCurrentSubId = (int) getLong(c, COL_CURRENT_SUB_ID);
        ep.mMaxSubId = (int) getLong(c, COL_MAX_SUB_ID);
        ep.mMaxSetNum = (int) getLong(c, COL_MAX_SET_NUM);
        ep.mTotalCount = (int) getLong(c, COL_TOTAL_COUNT);
        ep.mMaxVideoSubId = (int) getLong(c, COL_MAX_VIDEO_SUB_ID);
        return ep;
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 && !c.isNull(index) ? c.getString(index) : null;
    }

    private static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 && !c.isNull(index) ? c.getLong(index) : 0;
    }
}
