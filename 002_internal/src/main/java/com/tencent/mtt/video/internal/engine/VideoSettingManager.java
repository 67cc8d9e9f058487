/*
 * Persists video player preferences in the shared-preferences file named by
 * SHARE_PREFERENCES_NAME, and also holds a few flags that live only in memory. Getters read
 * mPreference synchronously, each with its own default. Most setters go through saveBoolean,
 * saveInt or saveLong, which post the commit to VideoAsyncExecutor, so a read right after such a
 * set may still return the old value. clearVideoHwCrash, setVideoForceDecodeType and
 * setVideoVisited commit on the calling thread instead. The single instance is built lazily from
 * VideoManager's application context.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaFormat;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.multiproc.QBSharedPreferences;

public class VideoSettingManager {
    private static VideoSettingManager sInstance = null;
    /**
     * One hour in milliseconds (3,600,000); is2g3gConfirmExpired multiplies it by 24 to get a
     * one-day window of 86,400,000 ms.
     */
    private static final int HOUR = 60 * 60 * 1000;
	private static final String KEY_VIDEO_2G3G_CONFIRM_TIME = "key_video_2g3g_confirm_time";
    private static final String KEY_VIDEO_DANMU_HINT = "key_video_danmu_hint";
    private static final String KEY_VIDEO_PULLED = "key_video_pulled";
    private static final String KEY_VIDEO_UPDATED = "key_video_updated";
    private static final String KEY_VIDEO_DANMU_SWITCH = "key_video_danmu_switch";
    private static final String KEY_VIDEO_FRIEND_DANMU_SWITCH = "key_video_friend_danmu_switch";
    private static final String KEY_VIDEO_SDK_DANMU_SWITCH = "key_video_sdk_danmu_switch";
    private static final String KEY_VIDEO_DANMU_SETTING_OPERATION = "key_video_danmu_setting_operation";
    private static final String KEY_VIDEO_WIFI_SHOW_DLG_TIME = "key_video_wifi_show_dlg_time";
    private static final String KEY_VIDEO_DANMU_CURRENT_STATUS = "key_video_danmu_current_status";
    private static final String KEY_WDP_DECODE_TYPE = "key_wdp_decode_type";

    /**
     * These keys are only read in this class, as ints; none of them has a setter here.
     */
    private static final String VIDEO_LITEWND_ENABLED = "video_litewnd_enabled";
    private static final String VIDEO_PRELOAD_ENABLED = "video_preload_enabled";
    private static final String VIDEO_MAXBUFFER_SIZE = "video_maxbuffer_size";
    private static final String VIDEO_MINBUFFER_SIZE = "video_minbuffer_size";
    private static final String VIDEO_DAMNU_CONFIG = "video_danmu_config";

    // gesture sound bright hint
    private static final String KEY_VIDEO_MIUI_LITE_HINT = "key_video_miui_lite_hint";
    private static final String KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT = "key_video_sound_bright_gestrue_hint";
    private static final String KEY_VIDEO_ROTATE_HINT = "key_video_rotate_hint"; // 横屏手势提示
    private static final String KEY_VIDEO_SEEK_GESTRUE_HINT = "key_video_seek_gestrue_hint"; // 滑动快进快退手势提示

    /**
     * Opened once in the constructor and shared by every persisted getter and setter below.
     */
    private SharedPreferences mPreference;

    /**
     * The first call builds the instance from VideoManager's application context, so
     * VideoManager.getInstance() must already return a usable context by then.
     */
    public static VideoSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoSettingManager(VideoManager.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Mode 0 is passed to QBSharedPreferences together with the fixed store name.
     */
    private VideoSettingManager(Context context) {
        mPreference = QBSharedPreferences.getSharedPreferences(context, SHARE_PREFERENCES_NAME, 0);
    }

    public boolean getIsMIUILiteHint() {
        return mPreference.getBoolean(KEY_VIDEO_MIUI_LITE_HINT, false);
    }

    public void setIsMIUILiteHint(boolean mode) {
        saveBoolean(KEY_VIDEO_MIUI_LITE_HINT, mode);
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

    /**
     * Returns 0 when no confirm time has been saved yet.
     */
    public long getVideo2g3gConfirmTime() {
        return mPreference.getLong(KEY_VIDEO_2G3G_CONFIRM_TIME, 0);
    }

    public void setVideo2g3gConfirmTime(long time) {
        saveLong(KEY_VIDEO_2G3G_CONFIRM_TIME, time);
    }

    /**
     * key and value are final so the anonymous Runnable can capture them; the commit runs on the
     * executor, not on the caller's thread.
     */
    private void saveLong(final String key, final long value) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                mPreference.edit().putLong(key, value).commit();
            }
        });
    }

    public void setVideoDanmuHint(boolean mode) {
        saveBoolean(KEY_VIDEO_DANMU_HINT, mode);
    }

    /**
     * Unlike the other danmu flags, this one defaults to true, so the hint counts as pending until
     * it is set to false.
     */
    public boolean isVideoDanmuHint() {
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

    /**
     * The flag is stored as an int and only exactly 1 counts as enabled; a missing key yields 1,
     * so true, while 0 or 2 yield false.
     */
    public boolean canLiteWndInSdk() {
        return mPreference.getInt(VIDEO_LITEWND_ENABLED, 1) == 1;
    }

    public boolean isVideoPreloadOpen() {
        return mPreference.getInt(VIDEO_PRELOAD_ENABLED, 1) == 1;
    }

    /**
     * -1 means no maximum buffer size has been stored.
     */
    public int getVideoMaxBuffSize() {
        return mPreference.getInt(VIDEO_MAXBUFFER_SIZE, -1);
    }

    public int getVideoMinBuffSize() {
        return mPreference.getInt(VIDEO_MINBUFFER_SIZE, -1);
    }


    public int getDanmuconfigInSdk() {
        return mPreference.getInt(VIDEO_DAMNU_CONFIG, 1);
    }

    private static final String VIDEO_QB_DAMNU_CONFIG = "video_qb_danmu_config";
    public int getVideoQbDanmuconfig() {
        return mPreference.getInt(VIDEO_QB_DAMNU_CONFIG, 1);
    }

    public void setVideoQbDanmuconfig(int mode) {
        saveInt(VIDEO_QB_DAMNU_CONFIG, mode);
    }

    public void setVideoCurWDPDecodeType(int videoType) {
        saveInt(KEY_WDP_DECODE_TYPE, videoType);
    }

    /**
     * When no type has been saved, returns the fixed default 16448.
     */
    public int getVideoCurWDPDecodeType() {

        return mPreference.getInt(KEY_WDP_DECODE_TYPE, 16448);
    }

    public void setCurrentBarrageStatus(int mode) {
        saveInt(KEY_VIDEO_DANMU_CURRENT_STATUS, mode);
    }

    /**
     * Same asynchronous pattern as saveLong: the value is captured and committed later on
     * VideoAsyncExecutor.
     */
    private void saveInt(final String key, final int value) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                mPreference.edit().putInt(key, value).commit();
            }
        });
    }

    private void saveBoolean(final String key, final boolean value) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                mPreference.edit().putBoolean(key, value).commit();
            }
        });
    }


    /**
     * In-memory only: these four values are never written to mPreference and start again from
     * false or 0 in each process.
     */
    private float mMuteLeft = 0;
    private float mMuteRight = 0;
    private boolean mHasTitle = false;
    private boolean mInComment = false;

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

    public void setMuteLeft(float left) {
        mMuteLeft = left;
    }

    public void setMuteRight(float right) {
        mMuteRight = right;
    }

    public float getMuteLeft() {
        return mMuteLeft;
    }

    public float getMuteRight() {
        return mMuteRight;
    }

    /**
     * Returns 0 until setCurrentBarrageStatus's asynchronous write has been committed.
     */
    public int getCurrentBarrageStatus() {
        return mPreference.getInt(KEY_VIDEO_DANMU_CURRENT_STATUS, 0);
    }

    /**
     * Stored under a fixed test key through saveInt, so the write is asynchronous.
     */
    public void setVideoSFDecodeCmd(int value){
        LogUtils.d("VideoSettingManager","setVideoSFDecodeCmd value = "+value);
        saveInt("video_sfdecode_test",value);
    }

    public int getVideoSFDecodeCmd(){
        int value = mPreference.getInt("video_sfdecode_test",0);
        LogUtils.d("VideoSettingManager","getVideoSFDecodeCmd value = "+value);
        return value;
    }

    /**
     * Only a sourceType equal to MediaFormat.MIMETYPE_VIDEO_AVC ("video/avc") selects the h264
     * key; any other string, for example "video/mp4v-es", is stored under the h265 key. A null
     * sourceType throws from equals. The method returns the argument it was given, not a value
     * read back from storage.
     */
    public int setVideoMCDecodeCmd(String sourceType,int value){
        saveInt(sourceType.equals(MediaFormat.MIMETYPE_VIDEO_AVC)?"video_mcdecode_test_h264":"video_mcdecode_test_h265",value);
        LogUtils.d("VideoSettingManager","setVideoMCDecodeCmd sourceType = "+sourceType+", value = "+value);
        return value;
    }

    public int getVideoMCDecodeCmd(String sourceType){
        // Uses the same AVC-or-else key choice as setVideoMCDecodeCmd, with 0 when nothing is
        // stored.
        int value = mPreference.getInt(sourceType.equals(MediaFormat.MIMETYPE_VIDEO_AVC)?"video_mcdecode_test_h264":"video_mcdecode_test_h265",0);
        LogUtils.d("VideoSettingManager","getVideoMCHardDecodeCmd sourceType = "+sourceType+", value = "+value);
        return value;
    }

    /**
     * Only read here; 0 when the key is absent.
     */
    public int getVideoHardCrashTimes() {
        return mPreference.getInt("video_hw_codec_crash_times", 0);
    }

    public boolean getVideoHWNalu() {
        return mPreference.getBoolean("video_harddecode_nalu", false);
    }

    public boolean hasVideoHwCrash() {
        return mPreference.getBoolean("video_hw_crash", false);
    }

    /**
     * Commits synchronously, so a following hasVideoHwCrash call already sees false.
     */
    public void clearVideoHwCrash() {
        mPreference.edit().putBoolean("video_hw_crash", false).commit();
    }

    public boolean getVideoForceDecodeType() {
        return mPreference.getBoolean("video_force_sw_decodec", false);
    }

    public void setVideoForceDecodeType(boolean value){
        // A synchronous commit, unlike the save helpers, so getVideoForceDecodeType reflects the
        // new value at once.
        mPreference.edit().putBoolean("video_force_sw_decodec",value).commit();
    }

    public void saveShowWifiDlgTime(long currentTimeMillis) {

        // Goes through saveLong; is2g3gConfirmExpired reads this timestamp.
        saveLong(KEY_VIDEO_WIFI_SHOW_DLG_TIME, currentTimeMillis);
    }

    private long getShowWifiDlgTime() {
        return mPreference.getLong(KEY_VIDEO_WIFI_SHOW_DLG_TIME, 0);
    }

    public boolean is2g3gConfirmExpired() {
        // Compares the current time with the stored wifi-dialog time using a strict greater-than.
        // If nothing is stored, the time is 0 and the result is true. A dialog shown 23 hours ago
        // gives 82,800,000 < 86,400,000, so false. Exactly 24 hours also gives false.
        return System.currentTimeMillis() - getShowWifiDlgTime() > (24 * HOUR);
    }

    public static final String SHARE_PREFERENCES_NAME = "qb_video_settings";
    public static final String X5_CONFIG_FILE = "x5_config";

    public void setVideoVisited() {
        LogUtils.d("setVideoVisited", "setVideoVisited");
        // Writes only while the flag is still false, so repeated calls skip the commit; the write
        // is synchronous.
        if (!mPreference.getBoolean("hasVideoVisited", false)) {
            LogUtils.d("setVideoVisited", "do setVideoVisited");
            mPreference.edit().putBoolean("hasVideoVisited", true).commit();
        }
    }


}
