/*
 * Holds constants shared by the video statistics code: player state codes, error codes for
 * playback that never starts, and the key names used in stat, profile, WonderPlayer track and
 * Java-layer log entries. The class has no methods or state; every member is a compile-time
 * constant.
 */
package com.tencent.mtt.video.internal.stat;

/**
 * State codes are not contiguous: no shown constant has the value 5 or 13, and the manually paused
 * state is 4 while normal end is 6, so callers must compare against the named constants rather
 * than test numeric ranges.
 */
public class VideoStatConstants {
    /**
     * SETTING dialog 焦点丢失时置为此
     */
    public static final int STAT_PLAYER_STATE_RESETED = -1;

    /**
     * 初始状态
     */
    public static final int STAT_PLAYER_STATE_INIT = 0;

    /**
     * SO下载成功调叫起onPrepare触发
     */
    public static final int STAT_PLAYER_STATE_DOWNLOAD_SO = 1;

    /**
     * mediaPlayer 在 onPreparged里触发
     */
    public static final int STAT_PLAYER_STATE_LOADING_FIRST_FRAME = 2;

    /**
     * mediaPlayer 在 onStarted的时候触发
     */
    public static final int STAT_PLAYER_STATE_PLAYING = 3;

    /**
     * 手动点击暂停按钮触发。
     */
    public static final int STAT_PLAYER_STATE_MANUALLY_PAUSED = 4;

    /**
     * 播放完毕
     */
    public static final int STAT_PLAYER_STATE_NOMAL_ENDED = 6;

    /**
     * cp在excutePlay时触发
     */
    public static final int STAT_PLAYER_STATE_START_PREPARE = 7;

    /**
     * onError时如果设置了retry，则在onError函数里触发
     */
    public static final int STAT_PLAYER_STATE_ERROR_RETRY = 8;

    /**
     * 正在sniff时/loading once loop 时。
     */
    public static final int STAT_PLAYER_STATE_SNIFFING_SRC_URL = 9;

    /**
     * 在loading visible==ture时触发
     */
    public static final int STAT_PlAYER_STATE_SHOW_LOADING = 10;

    /**
     * 在back按钮想动画之前触发
     */
    public static final int STAT_PlAYER_STATE_ONKEYBACK = 11;

    /**
     * 在onPrepared时触发
     */
    public static final int STAT_PlAYER_STATE_START_PLAY = 12;

    /**
     * 在onStarted时触发
     */
    public static final int STAT_PlAYER_STATE_SHOW_VIDEO = 14;

    /**
     * 在videoview onResume时触发
     */
    public static final int STAT_PlAYER_STATE_SWTICH_MIDEA_PLAYER = 15;


/*
******************************************************************
*开始无法播放的错误码
******************************************************************
 */

    /**
     * 无法播放错误码基数
     */
    public static final int ERROR_CODE_NO_PLAY_BASE = 3000000;

    /**
     * 嗅探时出错了
     */
    public static final int ERROR_CODE_NO_PLAY_SNIFFING = ERROR_CODE_NO_PLAY_BASE + 1;

    /**
     * 嗅探失败了
     */
    public static final int ERROR_CODE_NO_PLAY_SNIFF_FAILED = ERROR_CODE_NO_PLAY_BASE + 2;

    /**
     * 咩有篇数信息
     */
    public static final int ERROR_CODE_NO_PLAY_NO_EPISODE = ERROR_CODE_NO_PLAY_BASE + 3;

    /**
     * 缓存连接中
     */
    public static final int ERROR_CODE_NO_PLAY_CACHE_CONECTING = ERROR_CODE_NO_PLAY_BASE + 4;

    /**
     * 缓存读取中
     */
    public static final int ERROR_CODE_NO_PLAY_CACHE_READING = ERROR_CODE_NO_PLAY_BASE + 5;

    /**
     * 缓存重试中
     */
    public static final int ERROR_CODE_NO_PLAY_CACHE_RETRY = ERROR_CODE_NO_PLAY_BASE + 6;


    /**
     * 点击了pdd播放，但是pdd so 还没准备好。
     */
    public static final int ERROR_CODE_IS_WIART_FOR_SO_PREPARING = ERROR_CODE_NO_PLAY_BASE + 7;


    /**
     * 点击了pdd播放，但是pdd的tvksdk正在初始化。
     */
    public static final int ERROR_CODE_IS_WAIT_FOR_TVK_SDK_PREPARING = ERROR_CODE_NO_PLAY_BASE + 8;


    /**
     * Names the stat entry for playback that never started; the related value constants below use
     * a small numbering of their own.
     */
    public static final String STAT_KEY_NO_PLAY_ERROR = "NoPlayError";
    /**
     * Stat key paired with the STAT_PLAYER_STATE codes above.
     */
    public static final String STAT_KEY_PLAYER_STATE = "PlayerState";
    /**
     * Values 1 and 2 are unrelated to the 3000000-based error codes, so the two sets cannot be
     * mixed; for example, the sniff failure error code is 3000002, not 1.
     */
    public static final int STAT_NO_PLAY_SNIFF_ERROR = 1;
    public static final int STAT_NO_PLAY_GET_EPISODE_ERROR = 2;

    /**
     * Unlike the PROFILE keys, this stat key name is in mixed case; key strings are matched as
     * written, so any change must match the readers of these entries.
     */
    public static final String QB_VIDEO_ZORDER_DURATION = "ZOrderDuration";

    /**
     * Profile log key names follow; each string is the literal key written into the log, so
     * renaming a value breaks matching of entries already produced.
     */
    public static final String PROFILE_LOG_KEY_SNIFF_TIME = "snifftime";

    //在onRef时触发的log统计
    public static final String PROFILE_LOG_KEY_SURFACECREATE = "surfacecreate";
    /**
     * These keys share the profile log with the surface-creation key above.
     */
    public static final String PROFILE_LOG_KEY_NOPDD = "nopdd";
    public static final String PROFILE_LOG_KEY_FOUNDSTREAM = "findstream";
    public static final String PROFILE_LOG_KEY_FIRSTFREAM = "firstframe";
    public static final String PROFILE_LOG_KEY_FIRSTRATE = "firstrate";

    /**
     * Keys for player creation and the onPrepared step of the profile log.
     */
    public static final String PROFILE_LOG_KEY_PLAYERCREATE = "playercreate";
    public static final String PROFILE_LOG_KEY_ONPREPARED = "onprepared";


    /**
     * Rate and cache keys; the download length key is spelled "dowloadLen" in its value, and
     * readers must use that exact string.
     */
    public static final String PROFILE_LOG_KEY_RATE = "rate";
    public static final String PROFILE_LOG_KEY_CACHE_STATUS = "cacheStatus";
    public static final String PROFILE_LOG_KEY_CACHE_DL_LEN = "dowloadLen";
    public static final String PROFILE_LOG_KEY_CACHE_ERROR_CODE = "cacheErrorCode";

    /**
     * Further profile keys; "nosnifftime" is a separate key from "snifftime" above, not a variant
     * of it.
     */
    public static final String PROFILE_LOG_KEY_TEXT_CONTENT = "textContent";
    public static final String PROFILE_LOG_KEY_NO_SNIFF_TIME = "nosnifftime";

    /**
     * "pds" is stored exactly as written; readers match it byte for byte and not by the longer
     * constant name.
     */
    public static final String PROFILE_LOG_KEY_REFER_RETRY = "referRetry";
    /**
     * "pds" is the literal key for this entry.
     */
    public static final String PROFILE_LOG_KEY_PREPARE_SO_TIME = "pds";
    public static final String PROFILE_LOG_KEY_SO_STATUS = "pluginStatus";
    /**
     * The track and Java log key blocks that follow are likewise literal strings, short codes such
     * as "WH" and "SEK" for the WonderPlayer track line and readable names for the Java layer.
     */
    public static final String PROFILE_LOG_KEY_TVK_VERSION = "tvkVersion";



        /**
         * ******************************************************************************************************
         * WDPlayer 端统计打印的字段名，一次播放一行
         **/
        /*宽*/
        public static final String TRACK_LOG_KEY_WDP_WIDTH = "WH";
        /*高*/
        public static final String TRACK_LOG_KEY_WDP_HEIGHT = "HH";
        /*时长*/
        public static final String TRACK_LOG_KEY_WDP_LENGTH = "LH";
        /*拖动次数*/
        public static final String TRACK_LOG_KEY_WDP_SEEK_TIMES = "SEK";
        /*解码规格*/
        public static final String TRACK_LOG_KEY_WDP_LEVEL = "LE";
        /*规格*/
        public static final String TRACK_LOG_KEY_WDP_PROFILE = "PR";
        /*码率*/
        public static final String TRACK_LOG_KEY_WDP_REF = "RF";
        /*wonder player版本号*/
        public static final String TRACK_LOG_KEY_WDP_VERSION = "WPV";
        /*软解Track*/
        public static final String TRACK_LOG_KEY_DECODE_FRAMES = "ADF";
        /*硬解Track*/
        public static final String TRACK_LOG_KEY_DECODER_NAME = "DEN";
        /*设备名称*/
        public static final String TRACK_LOG_KEY_SYSTEM_ROM_NAME = "RON";
        /*当前设备RAM 容量*/
        public static final String TRACK_LOG_KEY_RAM_SIZE = "RAS";
        /*当前设备ROM 容量*/
        public static final String TRACK_LOG_KEY_ROM_SIZE = "ROS";
        /*运营商信息*/
        public static final String TRACK_LOG_KEY_OPERATOR_NAME = "OPE";
        /*播放开始标记,值固定为'1'*/
        public static final String TRACK_LOG_KEY_PLAYER_START = "PLA";

        /**
         * ******************************************************************************************************
         *
         * java 层统计打印相关
         ******************************************************************************************************
         */
        /*视频初始化播放硬解类型,定义在DecodeType*/
        public static final String JAVA_LOG_KEY_VIDEO_INIT_DECODE_TYPE = "decodeTypein";
        /*视频起始播放时间*/
        public static final String JAVA_LOG_KEY_START_PLAY_TIME = "startplaytime";
        /*最原始播放地址*/
        public static final String JAVA_LOG_KEY_DOWNLOAD_URL = "downloadUrl";
        /*跳转后的url（跳转后解析m3u8出来的数据）*/
        public static final String JAVA_LOG_KEY_JUMP_URL = "jumpUrl";
        /*原始源--可能为m3u8，也可能为普通地址－－实际播放的url*/
        public static final String JAVA_LOG_KEY_ORG_URL = "orgUrl";
        /*请求时带的Referrer*/
        public static final String JAVA_LOG_KEY_REFER_URL = "referUrl";
        /*WonderPlayer java层信息*/
        public static final String JAVA_LOG_KEY_WONDDERPLYAER_INFO = "wdpdecoder";
        /*js上传mtt版本*/
        public static final String JAVA_LOG_KEY_MTT_VERSION_NAME = "versionName";
        /*WonderPlayer C版本号 version*/
        public static final String JAVA_LOG_KEY_WONDDERPLYAER_VERSION = "wdpversion";
        /*CPU的 版本号，硬解的关键指标*/
        public static final String JAVA_LOG_KEY_CPU_VERSION = "cpuversion";
        /*硬解的java layer 信息*/
        public static final String JAVA_LOG_KEY_ERROR_MSG = "javaLog";
        /*缓存错误信息*/
        public static final String JAVA_LOG_KEY_CACHE_ERROR_MSG = "cacheError";
        /*手机型号+系统版本号信息*/
        public static final String JAVA_LOG_KEY_ROM_NAME = "romname";

}
