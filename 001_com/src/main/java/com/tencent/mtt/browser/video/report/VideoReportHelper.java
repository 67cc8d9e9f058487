package com.tencent.mtt.browser.video.report;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.video.VideoHistoryManager;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.xiafan.R;

/**
 * The video side's user-behaviour reports, the tips that go with them, and the play request of a
 * third-party app (a video url given as the intent's data).
 */
public class VideoReportHelper {
    public static final String EVENT_CACHE_ERROR = "video_cache_error";
    static final String EVENT_LOCAL_FILE_MISSING = "video_local_file_missing";
    static final String EVENT_PLAYER_UNAVAILABLE = "video_player_unavailable";
    static final String EVENT_LOW_SPACE = "video_low_space";
    static final String EVENT_THIRD_CALL = "video_third_call";

    public static void reportEvent(String event) {
        StatManager.getInstance().statUserBehavior(event);
    }

    public static void onLocalFileMissing() {
        reportEvent(EVENT_LOCAL_FILE_MISSING);
        MttToaster.show(R.string.video_url_not_found, 0);
    }

    public static void onPlayerUnavailable(String videoUrl) {
        reportEvent(EVENT_PLAYER_UNAVAILABLE);
    }

    public static void onStorageNotEnough() {
        reportLowSpace();
    }

    public static void reportLowSpace() {
        reportEvent(EVENT_LOW_SPACE);
        MttToaster.show(R.string.videoDownloadNoSpace, 0);
    }

    /** Any mode but inline (101) and full screen (102), e.g. the lite window (103). */
    public static boolean isSpecialScreenMode(int screenMode) {
        return screenMode != 101 && screenMode != 102;
    }

    /** The video a third-party app asks to play: the intent's data, type and title; null without data. */
    public static H5VideoInfo getThirdCallInfo(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            return null;
        }
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = data.toString();
        info.mMimeType = intent.getType();
        info.mWebTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
        info.mFromWhere = 2;
        return info;
    }

    public static void handleThirdCall(H5VideoInfo info) {
        if (info == null || TextUtils.isEmpty(info.mVideoUrl)) {
            return;
        }
        reportEvent(EVENT_THIRD_CALL);
        VideoHistoryManager.getInstance().playVideo(info);
    }
}
