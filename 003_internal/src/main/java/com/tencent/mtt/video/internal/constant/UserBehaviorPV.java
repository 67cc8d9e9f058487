/*
 * Holds the string keys used to count user actions in the video player, plus a small record type
 * whose getKeyValue turns either a numeric behavior type or an action string into a key of the
 * same shape. The constants carry no logic; a caller picks one and reports it. getKeyValue reads
 * only mBehaviorType and mBehaviorAction, so those two must be set before it is called, while mPV
 * and mIsAccu are carried with the record but not read anywhere in this class.
 */
package com.tencent.mtt.video.internal.constant;

/**
 * Final, with public fields and only the default constructor, so a new record starts as type -1,
 * empty action, count 0 and flag false, and callers fill the fields directly.
 */
public final class UserBehaviorPV {
    /**
     * These four keys are equal to their own constant names, unlike most keys below, whose names
     * describe an action and whose values are short codes.
     */
    public static final String AWSP003 = "AWSP003";
    public static final String AWSP004 = "AWSP004";
    public static final String AWSP005 = "AWSP005";
    public static final String AWSP007 = "AWSP007";

    // add for video
    public static final String VIDEO_CP_APP_DOWNLOAD_COUNT              = "N355";   // 全屏提示用户下载腾讯视频的次数
    public static final String VIDEO_CP_APP_OPEN_COUNT                  = "N356";   // 全屏提示用户打开腾讯视频次数
    public static final String VIDEO_CP_APP_TIPS_COUNT                  = "N354";   // 全屏提示打开腾讯视频的次数
    public static final String VIDEO_LITE__FULL_MODE_COUNT              = "N358";   // 小窗到全屏的次数
    public static final String VIDEO_PAGE_LITE_MODE_COUNT               = "N357";   // 视频详情页启动视频小窗口播放的次数
    public static final String VIDEO_ASPECT_RATIO_COUNT                 = "N359";   // 视频小窗口改变窗口尺寸的次数
    /**
     * The ZZNV keys have a prefix of their own, and the second one sits under the error-code
     * heading rather than with the behavior counts.
     */
    public static final String VIDEO_QBLOGO_LOADING_SHOW                = "ZZNV1";    // 内核视频加载过程中出现logo的次数
    // error code
    public static final String VIDEO_OP_WEB_ERROR                       = "ZZNV2";    // 微信扫码等拿不到url的错误量

    // add for new user behavio rules
    public static final String VIDEO_PLAYER_OPEN_MYVIDEO                = "N310";   // 打开播放器
    public static final String VIDEO_PLAYER_LOCALEPISODE                = "N389";// 视频本地选集
    public static final String VIDEO_PLAYER_LOCALEPISODE_item =  "N391"; //视频本地选集item
    public static final String VIDEO_PLAYER_LOCALEPISODE_ALL =  "N392"; //视频本地选集更多
    /**
     * Unlike every other key in this class, this value ends in an underscore, and it has no
     * description.
     */
    public static final String VIDEO_PLAYER_SCREEN_RATIO =  "N390_";
    public static final String VIDEO_PLAYER_LIVE =  "N393"; //直播点击
    public static final String VIDEO_PLAYER_LIVE_ITEM =  "N394"; //直播item点击
    /**
     * ADNP keys are scattered through the class (6, 8, 9, 10, 11, 18, 19) rather than kept
     * together, so a new value must be checked against the whole class, not just its neighbours.
     */
    public static final String VIDEO_SWITCH_TO_FLOAT                    = "ADNP8";  // 切换至小窗口播放的次数
    /**
     * The ADNV keys are not listed in numeric order (11, 3, 4, 8, 9, 10, 13, 12, then 19, 18, 20
     * further down), which is another reason to search the whole class before adding one.
     */
    public static final String VIDEO_VR_FEEDBACK_CLICK                  = "ADNV11"; // VR静态图点击反馈按钮数
    public static final String VIDEO_VR_ALL_MENU_CLICK                  = "ADNV3";  // VR VR/直播页面，点击集合按钮数
    public static final String VIDEO_VR_PAUSE_CLICK                     = "ADNV4";  // VR VR/直播页面，点击暂停按钮数
    public static final String VIDEO_VR_SEEKBAR                         = "ADNV8";  // VR VR点播页面，拖动进度条的次数
    public static final String VIDEO_VR_NEXT_CLICK                      = "ADNV9";  // VR 播放下一个视频
    public static final String VIDEO_VR_MENU_CLICK                      = "ADNV10"; // VR点击VR设置按钮
    public static final String VIDEO_VR_SETTING_CLICK                   = "ADNV13"; // VR点击菜单弹出设置
    public static final String VIDEO_VR_EXIT_VR_CLICK                   = "ADNV12"; // VR 点击退出VR按钮
    public static final String VIDEO_PLAYER_EXITFULLSCREEN              = "N329";   // 视频播放器退出全屏
    public static final String VIDEO_PLAYER_SCREENSHOT                  = "ADHP4";  // 接口获取视频截图
    public static final String VIDEO_PLAYER_FEEDBACK                    = "ADHP7";  // 反馈
    public static final String VIDEO_PLAYER_MENU_SHARE                  = "ADHP6";  // 分享给好友
    public static final String VIDEO_PLAYER_MENU_FAVORITE               = "N332";   // 收藏
    public static final String VIDEO_PLAYER_MENU_LOCKSCREEN             = "N330";   // 锁屏
    public static final String VIDEO_PLAYER_MENU_UNLOCKSCREEN           = "N331";   // 解锁
    public static final String VIDEO_PLAYER_MENU_SMALLWINDOW            = "N333";   // 进入小窗口模式
    public static final String VIDEO_PLAYER_MENU_DLNA                   = "N462";   // 点击DLNA投屏
    public static final String VIDEO_PLAYER_MENU_HD                     = "N335";   // 高清模式
    public static final String VIDEO_PLAYER_MENU_KUAIBO                 = "N336";   // 视频转码
    public static final String VIDEO_PAGE_DOWNLOAD                      = "N337";   // 视频页点击下载
    public static final String VIDEO_PAGE_FULLSCREEN                    = "N338";   // 视频页点击全屏
    public static final String VIDEO_SMALLWINDOW_DOUBLECLICK            = "N339";   // 视频小窗口双击回到全屏
    public static final String VIDEO_SMALLWINDOW_CLOSE                  = "N340";   // 视频小窗口点击关闭
    public static final String VIDEO_FLOAT_DRAG                         = "ADNP9";  // 视频播放时拖动小窗口的次数
    public static final String VIDEO_RADARPAGE_HIDE                     = "N387";   // 查看一次所有播放历史关闭windows按钮
    public static final String VIDEO_MYVIDEO_ALLHISTORY                 = "N386";   // 查看一次所有播放历史逐条点击量
    public static final String VIDEO_MYVIDEO_HISTORY_ITEM               = "N384";   // 今日播放历史逐条点击量
    public static final String VIDEO_MYVIDEO_FAVORITE_ITEM              = "N385";   // 收藏点击量
    public static final String KUAIBO_LAUNCH          =         "N238" ;      //快播打开
    public static final String VIDEO_MYVIDEO_ADDLAUNCHER                = "N388";   // 加桌面
    public static final String VIDEO_VR_CANCEL_FAVORITE_CLICK           = "ADNV19";  // 点击取消收藏按钮数
    public static final String VIDEO_VR_FAVORITE_CLICK                  = "ADNV18";  // 点击收藏按钮数
    public static final String VIDEO_VR_EPISODE_MENU_CLICK              = "ADNV20";  // 点击选集按钮数
    /**
     * N341 and N342 carry identical descriptions, so only the constant name tells a call site
     * which one it means.
     */
    public static final String VIDEO_MULTICACHE_CACHE                   = "N341";   // 点开缓存页播放量
    public static final String VIDEO_MULTICACHE_HD                      = "N342";   // 点开缓存页播放量
    /**
     * ABHP1 to ABHP9 give pause, menu and completion a shown, a close and a click key each; ABHP1,
     * ABHP4 and ABHP7 are the shown counts, and for the menu the click key comes before the close
     * key.
     */
    public static final String VIDEO_OP_COMPLETION_CLICK		        = "ABHP9";  // 点播播完时点击次数
    public static final String VIDEO_OP_COMPLETION_CLOSE		        = "ABHP8";  // 点播播完时关闭次数
    public static final String VIDEO_OP_COMPLETION		                = "ABHP7";  // 点播播完出现次数
    public static final String VIDEO_OP_MENU_CLICK 		                = "ABHP5";  // 点播菜单时点击次数
    public static final String VIDEO_OP_MENU_CLOSE 		                = "ABHP6";  // 点播菜单时关闭次数
    public static final String VIDEO_OP_MENU 				            = "ABHP4";  // 点播菜单出现的次数
    /**
     * H121 starts with H, so if it is used as mBehaviorAction with type -1, getKeyValue returns it
     * unchanged.
     */
    public static final String VIDEO_NODOWNLOAD_JUMP                    = "H121";   // 非支持下载站点，用户点击链接跳转落地页数量
    public static final String VIDEO_OP_PAUSE_CLICK 		            = "ABHP3";  // 点播暂停时点击次数
    public static final String VIDEO_OP_PAUSE_CLOSE  		            = "ABHP2";  // 点播暂停时关闭次数
    public static final String VIDEO_OP_PAUSE        		            = "ABHP1";  // 点播暂停出现次数
    /**
     * These in-page keys have no description; their names mirror the pause and completion keys
     * above, covering pause shown, close and click and completion shown and click, with no
     * completion-close or menu keys.
     */
    public static final String VIDEO_OP_PAUSE_INPAGE                    = "ADHP9";
    public static final String VIDEO_OP_PAUSE_CLOSE_INPAGE              = "ADHP10";
    public static final String VIDEO_OP_PAUSE_CLICK_INPAGE              = "ADHP11";
    public static final String VIDEO_OP_COMPLETION_INPAGE               = "ADHP12";
    public static final String VIDEO_OP_COMPLETION_CLICK_INPAGE         = "ADHP13";
    public static final String VIDEO_RADAR_CLICK	                    = "N324";   // 视频播放记录点击量
    public static final String VIDEO_HISTORY_OPEN_MYVIDEO               = "N313";   // 打开观看记录次数
    public static final String VIDEO_FAVORITE_OPEN_MYVIDEO              = "N314";   // 打开收藏次数
    public static final String VIDEO_DESK_OPEN_MYVIDEO                  = "N311";   // 桌面快捷方式打开次数
    public static final String VIDEO_LOCAL_COUNT                        = "N316";   // 下载视频清单页面
    public static final String VIDEO_MYVIDEO_OPEN_CACHE                 = "N315";   // 我的视频缓存
    public static final String VIDEO_MYVIDEO_OPEN_LOCAL                 = "N317";   // 我的视频本地
    public static final String VIDEO_MYVIDEO_OPEN_FAVORITE              = "N319";   // 我的视频myvideo收藏
    public static final String VIDEO_MYVIDEO_OPEN_RADAR                 = "N321";   // 打开播放记录
    public static final String VIDEO_MYVIDEO_OPEN_GUESS                 = "N323";   // 打开猜你喜欢
    public static final String VIDEO_MYVIDEO_OPEN_AROUNDPLACE           = "N325";   // 打开附近场所
    public static final String VIDEO_QB_OPEN_MYVIDEO                    = "N312";   // qb菜单打开myvideo
    public static final String VIDEO_QB_OPEN_FAVORiTE		            = "N320";   // qb菜单打开收藏次数
    public static final String VIDEO_QB_OPEN_RADAR  		            = "N322";   // qb菜单打开播放记录次数
    public static final String VIDEO_DOWNLOAD_PLAY                      = "N318";   //缓存 页面的播放和下载量
    // 上下集按钮的点击量
    public static final String VIDEO_OP_EPISODE_NEXT_CLICK              = "BCH342"; //人工点击下一集按钮
    public static final String VIDEO_OP_EPISODE_NEXT_AUTO               = "BCH343"; //自动跳下一集
    // 视频多流切换次数
    public static final String VIDEO_OP_MULTI_SRC_SWITCH                = "ADHP14";

    // 视频页点击双击暂停量
    public static final String VIDEO_DOUBLE_CLICK_PAUSE                 = "ADHP8";
    // 视频页点击暂停量
    public static final String VIDEO_PAUSE_BEHAVIOR                     = "ADHP1";
    // 告警弹窗播放次数
    public static final String ADHP32                                   = "ADHP32";
    // 视频免流化广告fallback成功率
    public static final String ADNP19                                   = "ADNP19";
    // 视频免流化广告落地页查询成功率
    public static final String ADNP18                                   = "ADNP18";

    public static final String VIDEO_LITE_WND_BTN_CLICK_PORTRAIT        = "ADNP6";   // 小窗口点击展开按钮点击量

    /**
     * All six danmu keys start with H and so pass through getKeyValue unchanged when used as the
     * action; their values run from H146 to H151 but are listed out of order.
     */
    public static final String VIDEO_CLOSE_DANMU                        = "H146";
    public static final String VIDEO_FRIEND_DANMU                       = "H147";
    public static final String VIDEO_DANMU_LOGIN                        = "H150";
    public static final String VIDEO_MENU_DANMU                         = "H149";
    public static final String VIDEO_OPEN_DANMU                         = "H148";
    public static final String VIDEO_OPEN_DANMU_SDK                     = "H151";


    // 全屏，退出全屏的点击量
    public static final String VIDEO_FULLSCREEN_MODE                    = "ADHP18";
    public static final String VIDEO_FLOAT_FULLMODE_COUNT               = "ADNP10"; //小窗口退出小屏按钮点击量

    // 悬浮播放器启动的方式(启动Activity&服务)
    public static final String VIDEO_FLOAT_LITEMODE_COUNT               = "ADNP11"; //启动 小窗口模式


// webview sdk pv

    public static final String VIDEO_PLAYER_MENU                        = "N344";           // 视频播放器点击自带控制条
    /**
     * The ABNP keys repeat the ABHP layout digit for digit, with the same event on the same
     * number, so an ABHP key and its SDK twin differ only in prefix; for example, ABHP8 and ABNP8
     * are both completion-close counts.
     */
    public static final String VIDEO_OP_PAUSE_SDK                       = "ABNP1";          // 视频暂停事件量
    public static final String VIDEO_OP_PAUSE_CLOSE_SDK                 = "ABNP2";          // 视频暂停关闭事件量
    public static final String VIDEO_OP_PAUSE_CLICK_SDK                 = "ABNP3";          // 视频暂停点击事件量
    public static final String VIDEO_OP_MENU_SDK                        = "ABNP4";          //视频样式菜单出现事件量
    public static final String VIDEO_OP_MENU_CLICK_SDK                  = "ABNP5";          // 视频菜单点击事件量
    public static final String VIDEO_OP_MENU_CLOSE_SDK                  = "ABNP6";          // 视频菜单关闭事件量
    public static final String VIDEO_OP_COMPLETION_SDK                  = "ABNP7";          // 视频播完事件量
    public static final String VIDEO_OP_COMPLETION_CLOSE_SDK            = "ABNP8";          // 视频播完时关闭事件量
    public static final String VIDEO_OP_COMPLETION_CLICK_SDK            = "ABNP9";          // 视频播完时点击事件量

    public static final String VIDEO_PLAYER_EPISODE                     = "N343";           // 视频选集动作量
    public static final String VIDEO_PLAYER_DOWNLOAD                    = "N328";           // 视频详情页点击缓存了cp总量

    /**
     * Starts at -1, which getKeyValue treats as "no numeric type" and answers from mBehaviorAction
     * instead.
     */
    public int        mBehaviorType = -1;
    /**
     * Read only when mBehaviorType is -1, and it must not be null then, because getKeyValue calls
     * startsWith on it.
     */
    public String      mBehaviorAction   = "";
    /**
     * mPV and mIsAccu travel with the record for the caller; getKeyValue ignores both.
     */
    public int                  mPV = 0;
    public boolean               mIsAccu = false;

    /**
     * Type 355 gives N355; with type -1, action H146 is returned as is, and action 331 becomes
     * N331, the same shape as the N-series constants.
     */
    public String getKeyValue() {
        String keyValue = "N" + Integer.toString(mBehaviorType);
        // The numeric key is built first and then replaced here, so type -1 never yields the
        // string N-1.
        if (mBehaviorType == -1) {
            keyValue = mBehaviorAction.startsWith("H") ? mBehaviorAction : "N" + mBehaviorAction;
        }
        return keyValue;
    }
}
