/*
 * Keeps the video player's user choices, hint flags, timestamps and decode test values. They live
 * in a multi-process SharedPreferences file, opened once through QBSharedPreferences, along with a
 * few flags held only in memory. The singleton is built lazily from VideoManager's application
 * context. Most setters queue the write on VideoAsyncExecutor through saveBoolean, saveInt or
 * saveLong, so a getter called just after may still see the old value. A few methods commit on the
 * calling thread instead. Getters read directly and give a fixed default when the key is missing.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.multiproc.QBSharedPreferences;

public class VideoSettingManager {
    public static final String SHARE_PREFERENCES_NAME = "qb_video_settings";
    public static final String X5_CONFIG_FILE = "x5_config";

    private static final String KEY_VIDEO_UPDATED = "key_video_updated";
    private static final String KEY_VIDEO_PULLED = "key_video_pulled";
    private static final String KEY_VIDEO_DANMU_HINT = "key_video_danmu_hint";
    private static final String KEY_VIDEO_ROTATE_HINT = "key_video_rotate_hint";
    private static final String KEY_VIDEO_SEEK_GESTRUE_HINT = "key_video_seek_gestrue_hint";
    private static final String KEY_VIDEO_DANMU_SETTING_OPERATION = "key_video_danmu_setting_operation";
    private static final String KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT = "key_video_sound_bright_gestrue_hint";
    private static final String KEY_VIDEO_2G3G_CONFIRM_TIME = "key_video_2g3g_confirm_time";
    private static final String KEY_VIDEO_WIFI_SHOW_DLG_TIME = "key_video_wifi_show_dlg_time";
    private static final String KEY_VIDEO_DANMU_SWITCH = "key_video_danmu_switch";
    private static final String KEY_VIDEO_FRIEND_DANMU_SWITCH = "key_video_friend_danmu_switch";
    private static final String KEY_VIDEO_SDK_DANMU_SWITCH = "key_video_sdk_danmu_switch";
    private static final String KEY_WDP_DECODE_TYPE = "key_wdp_decode_type";
    private static final String KEY_VIDEO_DANMU_CURRENT_STATUS = "key_video_danmu_current_status";
    private static final String KEY_VIDEO_MIUI_LITE_HINT = "key_video_miui_lite_hint";

    private static final String VIDEO_PRELOAD_ENABLED = "video_preload_enabled";
    private static final String VIDEO_LITEWND_ENABLED = "video_litewnd_enabled";
    private static final String VIDEO_DAMNU_CONFIG = "video_danmu_config";
    private static final String VIDEO_QB_DAMNU_CONFIG = "video_qb_danmu_config";
    private static final String VIDEO_MAXBUFFER_SIZE = "video_maxbuffer_size";
    private static final String VIDEO_MINBUFFER_SIZE = "video_minbuffer_size";

    private static VideoSettingManager sInstance = null;
    private SharedPreferences mPreference;

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final int HOUR = 60 * 60 * 1000;

    /**
     * Needs VideoManager to supply an application context on first use, since the preferences file
     * is opened in the constructor.
     */
    public static VideoSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoSettingManager(VideoManager.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    private VideoSettingManager(Context context) {
        super();
        mPreference = QBSharedPreferences.getSharedPreferences(context, SHARE_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    public boolean getIsMIUILiteHint() {

        return (mPreference.getBoolean(KEY_VIDEO_MIUI_LITE_HINT, false));
    }

    public void setIsMIUILiteHint(boolean m_mode) {

        saveBoolean(KEY_VIDEO_MIUI_LITE_HINT, m_mode);
    }

    public void setMyVideoUpdated(boolean videoUpdated) {
        saveBoolean(KEY_VIDEO_UPDATED, videoUpdated);
    }

    public boolean isMyVideoUpdated() {
        return mPreference.getBoolean(KEY_VIDEO_UPDATED, false);
    }

    public boolean isVideoPulled() {
        return mPreference.getBoolean(KEY_VIDEO_PULLED, false);
    }

    public void setVideoPulled(boolean pulled) {
        saveBoolean(KEY_VIDEO_PULLED, pulled);
    }

    public long getVideo2g3gConfirmTime() {
        return mPreference.getLong(KEY_VIDEO_2G3G_CONFIRM_TIME, 0L);
    }

    public void setVideo2g3gConfirmTime(long time) {
        saveLong(KEY_VIDEO_2G3G_CONFIRM_TIME, time);
    }

    /**
     * The write and its commit run on the executor's thread, so the caller does not wait for disk
     * I/O.
     */
    private void saveLong(final String key, final long value) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                mPreference.edit().putLong(key, value).commit();
            }
        });
    }

    public void setVideoDanmuHint(boolean mode) {
        saveBoolean(KEY_VIDEO_DANMU_HINT, mode);
    }

    public boolean isVideoDanmuHint() {
        // Defaults to true, unlike the other danmu flags, so the hint counts as on until false is
        // stored.
        return mPreference.getBoolean(KEY_VIDEO_DANMU_HINT, true);
    }

    public void setVideoDanmuSwitch(boolean mode) {
        saveBoolean(KEY_VIDEO_DANMU_SWITCH, mode);
    }

    public boolean isVideoDanmuOpen() {
        return mPreference.getBoolean(KEY_VIDEO_DANMU_SWITCH, false);
    }

    public void setVideoFriendDanmuSwitch(boolean mode) {
        saveBoolean(KEY_VIDEO_FRIEND_DANMU_SWITCH, mode);
    }

    public boolean isVideoFriendDanmuOpen() {
        return mPreference.getBoolean(KEY_VIDEO_FRIEND_DANMU_SWITCH, false);
    }

    public void setVideoSdkDanmuSwitch(boolean mode) {
        saveBoolean(KEY_VIDEO_SDK_DANMU_SWITCH, mode);
    }

    public boolean isVideoSdkDanmuOpen() {
        return mPreference.getBoolean(KEY_VIDEO_SDK_DANMU_SWITCH, false);
    }

    public void setVideoDanmuSettingOperation(boolean mode) {
        saveBoolean(KEY_VIDEO_DANMU_SETTING_OPERATION, mode);
    }

    public boolean isVideoDanmuSettingOperation() {
        return mPreference.getBoolean(KEY_VIDEO_DANMU_SETTING_OPERATION, false);
    }

    public boolean canLiteWndInSdk() {
        // Stored as an int: only exactly 1 means enabled, and a missing key defaults to 1. Any
        // other stored value, such as 0 or 2, disables it.
        int tmpVlue = mPreference.getInt(VIDEO_LITEWND_ENABLED, 1);
        return tmpVlue == 1 ? true : false;
    }

    public boolean isVideoPreloadOpen() {
        int tmpVlue = mPreference.getInt(VIDEO_PRELOAD_ENABLED, 1);
        return tmpVlue == 1 ? true : false;
    }

    public int getVideoMaxBuffSize() {
        // -1 means no size was ever stored; the same holds for the minimum buffer size.
        return mPreference.getInt(VIDEO_MAXBUFFER_SIZE, -1);
    }
    
    public int getVideoMinBuffSize() {
        return mPreference.getInt(VIDEO_MINBUFFER_SIZE, -1);
    }

    public int getDanmuconfigInSdk() {
        return mPreference.getInt(VIDEO_DAMNU_CONFIG, 1);
    }
    
    public int getVideoQbDanmuconfig() {
        return mPreference.getInt(VIDEO_QB_DAMNU_CONFIG, 1);
    }
    
    public void setVideoQbDanmuconfig(int value) {
        saveInt(VIDEO_QB_DAMNU_CONFIG, value);
    }

    public void setVideoCurWDPDecodeType(int value) {
        saveInt(KEY_WDP_DECODE_TYPE, value);
    }

    public int getVideoCurWDPDecodeType() {
        // This default is returned until setVideoCurWDPDecodeType's queued write has run.
        return mPreference.getInt(KEY_WDP_DECODE_TYPE, 0x4040);
    }

    public void setCurrentBarrageStatus(int mode) {
        saveInt(KEY_VIDEO_DANMU_CURRENT_STATUS, mode);
    }

    private void saveInt(final String key, final int value) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                mPreference.edit().putInt(key, value).commit();
            }
        });
    }

    private void saveBoolean(final String key, final boolean value) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                mPreference.edit().putBoolean(key, value).commit();
            }
        });
    }

    /**
     * These flags and the mute values live only in memory: nothing here writes them to
     * preferences, so they reset when the process restarts.
     */
    private boolean mInComment = false;
    private boolean mHasTitle = false;
    private boolean mTensim = false;
    /**
     * Static, so the mute levels belong to the class, not to the single instance.
     */
    private static float mMuteLeft = 0.0f;
    private static float mMuteRight = 0.0f;

    public void setInComment(boolean in) {
        mInComment = in;
    }

    public boolean inComment() {
        return mInComment;
    }

    public void setHasTitle(boolean has) {
        mHasTitle = has;
    }

    public boolean hasTitle() {
        return mHasTitle;
    }

    public void setTensim(boolean tensim) {
        mTensim = tensim;
    }

    public boolean getTensim() {
        return mTensim;
    }

    public void setMuteLeft(float l) {
        mMuteLeft = l;
    }

    public void setMuteRight(float r) {
        mMuteRight = r;
    }

    public float getMuteLeft() {
        return mMuteLeft;
    }

    public float getMuteRight() {
        return mMuteRight;
    }

    public int getCurrentBarrageStatus() {
        return mPreference.getInt(KEY_VIDEO_DANMU_CURRENT_STATUS, 0);
    }

    public void setVideoSFDecodeCmd(int value) {
        // The getter uses the same key literal; the two must stay equal or reads will never see
        // the saved value.
        String key = "video_sfdecode_test";
        LogUtils.d("VideoSettingManager", "setVideoSFDecodeCmd value = " + value);
        saveInt(key, value);
    }

    public int getVideoSFDecodeCmd() {
        String key = "video_sfdecode_test";
        int value = mPreference.getInt(key, 0);
        LogUtils.d("VideoSettingManager", "getVideoSFDecodeCmd value = " + value);
        return value;
    }

    public int setVideoMCDecodeCmd(String videoFormat, int value) {
        // Only exactly "video/avc" picks the H.264 key; any other MIME string, empty included,
        // picks the H.265 key. getVideoMCDecodeCmd uses the same mapping.
        String key = videoFormat.equals("video/avc") ? "video_mcdecode_test_h264" : "video_mcdecode_test_h265";
        saveInt(key, value);
        LogUtils.d("VideoSettingManager", "setVideoMCDecodeCmd sourceType = " + videoFormat + ", value = " + value);
        // Returns the value passed in; the write is only queued, so it may not be stored yet.
        return value;
    }

    public int getVideoMCDecodeCmd(String videoMIME) {
        String key = videoMIME.equals("video/avc") ? "video_mcdecode_test_h264" : "video_mcdecode_test_h265";

        int value = mPreference.getInt(key, 0);
        LogUtils.d("VideoSettingManager", "getVideoMCHardDecodeCmd sourceType = " + videoMIME + ", value = " + value);
        return value;
    }

    public int getVideoHardCrashTimes() {
        return mPreference.getInt("video_hw_codec_crash_times", 0);
    }

    public boolean getVideoHWNalu() {
        return mPreference.getBoolean("video_harddecode_nalu", false);
    }

    public boolean hasVideoHwCrash() {
        return mPreference.getBoolean("video_hw_crash", false);
    }

    public void clearVideoHwCrash() {
        // Unlike the queued setters, this commits on the calling thread, so a read right after
        // already sees false.
        mPreference.edit().putBoolean("video_hw_crash", false).commit();
    }

    public boolean getVideoForceDecodeType() {
        return mPreference.getBoolean("video_force_sw_decodec", false);
    }

    public void setVideoForceDecodeType(boolean softDecode) {
        // Committed on the calling thread, so getVideoForceDecodeType sees the new value at once.
        mPreference.edit().putBoolean("video_force_sw_decodec", softDecode).commit();
    }

    public void saveShowWifiDlgTime(long time) {
        saveLong(KEY_VIDEO_WIFI_SHOW_DLG_TIME, time);
    }

    private long getShowWifiDlgTime() {
        return mPreference.getLong(KEY_VIDEO_WIFI_SHOW_DLG_TIME, 0L);
    }

    public boolean is2g3gConfirmExpired() {
        // Measured from the time stored by saveShowWifiDlgTime. Expired means more than 24 *
        // 3,600,000 = 86,400,000 ms have passed. Example: saved at T and checked at T + 90,000,000
        // gives true. If nothing was saved the stored time is 0, so the result is true.
        return (System.currentTimeMillis() - getShowWifiDlgTime()) > (24 * HOUR);
    }

    public void setVideoVisited() {
        LogUtils.d("setVideoVisited", "setVideoVisited");
        // Reads first, so repeat calls skip the disk commit. Nothing here writes false, so once
        // set the flag stays true.
        if (!mPreference.getBoolean("hasVideoVisited", false)) {
            LogUtils.d("setVideoVisited", "do setVideoVisited");
            mPreference.edit().putBoolean("hasVideoVisited", true).commit();
        }
    }
}
