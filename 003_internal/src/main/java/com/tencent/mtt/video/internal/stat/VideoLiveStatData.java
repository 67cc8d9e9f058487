/*
 * Collects live-stream playback statistics for one H5VideoPlayer and sends each snapshot as a
 * CircleLivePlayerLogInfo inside a WUP "circleLiveStat"/"reportPlayerLogInfo" request. Reporting
 * turns on only at the first statOnPrepared that finds the player live streaming and its web URL
 * either starting with the feeds live scheme or listed in the domain list; until then reportData
 * returns without sending. While it is on, scheduleReport posts a main-looper message that sends a
 * "playing" report and re-posts itself as long as the player is playing, and it also starts CPU
 * monitoring and WdpPerformaceSimpler sampling. onPause, onReset and onError each send one report
 * of their own type and stop the schedule, and reset and error also switch reporting off. All
 * timings come from SystemClock.elapsedRealtime, so wall-clock changes do not affect them.
 */
package com.tencent.mtt.video.internal.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.engine.CpuUsageMonitor;
import com.tencent.mtt.video.internal.engine.ICpuUsageObserver;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.tbs.common.baseinfo.DomainListDataProvider;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.common.circle.CircleLivePlayerLogInfo;
import com.tencent.tbs.common.circle.ReportPlayerLogRequest;
import com.tencent.mtt.settings.PublicSettingManager;
import com.tencent.tbs.common.wup.WUPRequest;

/**
 * 视频直播相关性能上报 - 客户端
 */
public class VideoLiveStatData implements ICpuUsageObserver {

    /**
     * Report types passed to reportData; getPlayerStatus maps pause to status 2, error to 4 and
     * exit to 3, while a periodic playing report gives 1 only when no error code is set and the
     * player is playing.
     */
    private static final String TAG = "VideoLiveStatData";
    private static final int REPORT_TYPE_PLAYING = 1;
    private static final int REPORT_TYPE_PAUSE = 2;
    private static final int REPORT_TYPE_ERROR = 3;
    private static final int REPORT_TYPE_EXIT = 4;

    /**
     * The same message id is used to post, check for and remove the pending periodic report.
     */
    private static final int MSG_REPORT_STAT_DATA = 1;

    //实际播放时长的开始时间
    //只有在播放的情况下启用记录
    private long mRealStartTime;
    /**
     * Cloud switch key whose value replaces mReportInterval in the constructor.
     */
    public static final String VIDEO_LIVE_REPORT_TIME_INTERNAL = "VIDEO_LIVE_REPORT_TIME_INTERNAL";

    // 视频的容器格式
    public String sContainerFormat = "";
    // 视频的编码格式 video/avc
    public String sCodingFormat = "";
    // 视频的分辨率 x
    public int iResolutionX = 0;
    // 视频的分辨率 y
    public int iResolutionY = 0;
    // 下载速度，单位kb
    public int iDownloadSpeed = 0;
    // 视频码率，单位 kb/s
    public int sStreamRate = 0;
    // 当前网络类型
    public int iNetType = 0;
    // 播放器信息
    public String sBuildDisplay = "";
    // 解码类型 1：软解，2：进程内硬解，3：独立进程系统硬解，4：独立进程MC硬解，5：进程内MC硬解
    public int iDecType = 0;
    // 区分各次播放数据的统计时间戳
    public long lStartTime = 0;
    // 数据缓存达到的最大帧数
    public int iCacheFrameNumber = 0;
    // 音视频帧解码fps
    public int iDecFps = 0;
    // 非即时更新:->记录第一次开始播放画面时间
    public int iFirstFrameTime = 0;
    // 非即时更新:->视频缓冲累计的发生时间
    public int iLagTime = 0;
    // 播放出错码，0为播放未出错
    public int iPlayerErrorCode = 0;
    // 非即时更新:->记录正常播放的时长
    public int iShowTime = 0;
    // 非即时更新:->直播时长
    public long iLiveTime = 0;
    /**
     * Nothing in this class assigns these strings, the URL fields, sBuildDisplay, sCdnNode or
     * lStartTime; reportData copies whatever other code has stored in these public fields.
     */
    public String sJavaLog = "";
    public String sErrorInfo = "";
    //视频网页播放地址
    public String sWebUrl = "";
    //视频真实播放地址
    public String sVideoUrl = "";

    // 只在第一次onPrepared时开启统计
    private boolean hasPrepared = false;

    //添加快速开播容灾cdn节点ip信息
    public String sCdnNode = "";


    /**
     * Bound to the main looper, so periodic reports run on the main thread whichever thread
     * scheduled them.
     */
    Handler mHandler = null;
    // SystemClock.elapsedRealtime()
    private long mStartPlayTime = -1;

    //是否可以上报标志，
    // isLiveStreaming &&  url is qb://video/feedsvideo/live || url is white host
    private boolean mEnableReport;

    /**
     * Milliseconds between periodic reports: 300000 is five minutes unless the cloud switch
     * supplies another value.
     */
    int mReportInterval = 300000;

    H5VideoPlayer mVideoPlayer = null;
    /**
     * Supplies cache frame count, decode fps, download speed, lag time and the iEncFps source to
     * reportData by numeric key.
     */
    WdpPerformaceSimpler mWdpPerformaceSimpler = null;

    /**
     * 直播统计
     *
     * @param appContext
     * @param p
     */
    public VideoLiveStatData(Context appContext, H5VideoPlayer p) {

        mVideoPlayer = p;
        // The current 300000 is passed as the fallback argument of the cloud setting lookup.
        mReportInterval = PublicSettingManager.getInstance().getCloudSwitch(VIDEO_LIVE_REPORT_TIME_INTERNAL, mReportInterval);
        LogUtils.d(TAG, "mReportInterval:" + mReportInterval);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_REPORT_STAT_DATA:
                        // If the player is not playing when the message fires, no report is sent
                        // and the chain ends; onStart starts it again.
                        if (mVideoPlayer.isPlaying()) {
                            reportData(mVideoPlayer, REPORT_TYPE_PLAYING);
                            scheduleReport(mReportInterval);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mWdpPerformaceSimpler = new WdpPerformaceSimpler(mVideoPlayer);

    }

    /**
     * 在播放器暂停时回调
     */
    public void onPause() {

        // reportData sends nothing while reporting is disabled, but the schedule is still stopped
        // and the open play segment still closed.
        reportData(mVideoPlayer, REPORT_TYPE_PAUSE);
        stopScheduleReport();
        // Adds the time since the last onStart to iShowTime.
        recordRealPlayTime();
    }

    /**
     * 在播放器开始播放时回调
     */
    public void onStart() {

        // Does nothing until statOnPrepared has enabled reporting.
        if (mEnableReport) {
            recordRealStartTime();
            scheduleReport(mReportInterval);
        }
    }


    /**
     * 播放器类型统计
     *
     * @param mp
     * @param type
     */
    public void statInfo(IMediaPlayerInter mp, IMediaPlayer.DecodeType type) {

        // Reset first so that a null player or a player type other than the two handled reports 0.
        iDecType = 0;
        if (mp != null) {
            // 1: 容器格式, 2: 编码格式
            sContainerFormat = mp.getData(1);
            sCodingFormat = mp.getData(2);

            // Traced cases: WONDER_PLAYER with "video/avc", h264IsMC false and isStageFright true
            // gives 2; "video/hevc" without h265 MC stays at 1; an empty coding format stays at 0;
            // SYSTEM_PLAYER gives 3 whatever the format.
            switch (mp.getPlayerType()) {
                case WONDER_PLAYER: {
                    if (!TextUtils.isEmpty(sCodingFormat)) {
                        iDecType = 1;
                        if (sCodingFormat.equals("video/avc")) {
                            if (type.h264IsMC()) {
                                iDecType = 5;
                            } else {
                                iDecType = type.isStageFright() ? 2 : 1;
                            }
                        } else if (sCodingFormat.equals("video/hevc") && type.h265IsMC()) {
                            iDecType = 5;
                        }
                    }
                    break;
                }
                case SYSTEM_PLAYER: {
                    iDecType = 3;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * enable report, if true, we should collect data and report data
     *
     * @param player
     * @param mp
     * @param width
     * @param height
     * @param type
     */
    public void statOnPrepared(IH5VideoPlayer player, IMediaPlayerInter mp, int width, int height, IMediaPlayer.DecodeType type) {

        // Only the first call that enables reporting takes effect; a call that leaves reporting
        // off keeps hasPrepared false, so a later prepare is checked again.
        if (!hasPrepared) {
            mEnableReport = mVideoPlayer.isLiveStreaming();
            if (mEnableReport) {//still true
                String url = mVideoPlayer.getWebUrl();
                // A null URL fails the prefix test and is still passed to the domain list check.
                mEnableReport =
                        (url != null && url.startsWith("qb://video/feedsvideo/live"))
                                ||
                                DomainListDataProvider.getInstance().isUrlInDomainList(TbsBaseModuleShell.REQ_SRC_TBS, 191, url);//white host url
            }
            if (mEnableReport) {
                hasPrepared = true;
                iResolutionX = width;
                iResolutionY = height;
                statInfo(mp, type);
                // The first report comes 5000 ms after prepare instead of after a full interval.
                scheduleReport(5000);
            }
        }
    }

    /**
     * 统计首帧时间
     */
    public void statFirstFrameTime() {

        // Once a positive value is stored it is kept. Example: onStartPlay at 10000 ms and first
        // frame at 11250 ms give 1250; without a start time the value stays 0.
        if (iFirstFrameTime <= 0) {

            if (mStartPlayTime > 0) {
                iFirstFrameTime = (int) (SystemClock.elapsedRealtime() - mStartPlayTime);
            }
            if (iFirstFrameTime <= 0) {
                iFirstFrameTime = 0;
            }
        }
    }

    /**
     * 更新播放时间
     */
    public void recordRealStartTime() {

        // iLiveTime holds the elapsedRealtime of the first start, not a duration, until the exit
        // report turns it into seconds.
        mRealStartTime = SystemClock.elapsedRealtime();
        if (iLiveTime <= 0) {
            iLiveTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 更新播放时间
     */
    public void recordRealPlayTime() {

        // The guard means a pause with no open segment adds nothing; zeroing mRealStartTime stops
        // a pause followed by an exit report from counting the same span twice.
        if (mRealStartTime > 0) {
            long curTime = SystemClock.elapsedRealtime() - mRealStartTime;
            mRealStartTime = 0;
            iShowTime += curTime;
        }
    }

    public void setNetWorkType() {

        // 0 when disconnected, 1 for Wi-Fi, 4 for 4G, 3 for 3G and 2 for any other connected
        // network.
        iNetType = 0;
        if (VideoNetworkStatus.getInstance().isNetworkConnected()) {
            if (VideoNetworkStatus.getInstance().isWifiMode()) {
                iNetType = 1;
            } else if (VideoNetworkStatus.getInstance().is4GMode()) {
                iNetType = 4;
            } else if (VideoNetworkStatus.getInstance().is3GMode()) {
                iNetType = 3;
            } else {
                iNetType = 2;
            }
        }
    }

    /**
     * 获取播放器的状态
     *
     * @param isPlaying
     * @param reportType
     * @return
     */
    public int getPlayerStatus(boolean isPlaying, int reportType) {

        // An explicit pause, error or exit type takes precedence; otherwise a non-zero error code
        // gives 4, playing gives 1, and a stopped player without an error gives 0.
        int iLiveStatus = 0;
        if (reportType == REPORT_TYPE_PAUSE) {
            iLiveStatus = 2;
        } else if (reportType == REPORT_TYPE_ERROR) {
            iLiveStatus = 4;
        } else if (reportType == REPORT_TYPE_EXIT) {
            iLiveStatus = 3;
        } else if (iPlayerErrorCode != 0) {
            iLiveStatus = 4;
        } else if (isPlaying) {
            iLiveStatus = 1;
        }
        return iLiveStatus;
    }

    private void printData(final CircleLivePlayerLogInfo data) {
        LogUtils.d(TAG, "iCacheFrameNumber:" + data.iCacheFrameNumber);
        LogUtils.d(TAG, "iDecFps:" + data.iDecFps);
        LogUtils.d(TAG, "iDecType:" + data.iDecType);
        LogUtils.d(TAG, "iDownloadSpeed:" + data.iDownloadSpeed);
        LogUtils.d(TAG, "iFirstFrameTime:" + data.iFirstFrameTime);
        LogUtils.d(TAG, "iLagTime:" + data.iLagTime);
        LogUtils.d(TAG, "iLiveStatus:" + data.iLiveStatus);
        LogUtils.d(TAG, "iLiveTime:" + data.iLiveTime);
        LogUtils.d(TAG, "iNetType:" + data.iNetType);
        LogUtils.d(TAG, "iPlayerErrorCode:" + data.iPlayerErrorCode);
        LogUtils.d(TAG, "iResolutionX:" + data.iResolutionX);
        LogUtils.d(TAG, "iResolutionY:" + data.iResolutionY);
        LogUtils.d(TAG, "iShowTime:" + data.iShowTime);
        LogUtils.d(TAG, "iStreamRate:" + data.iStreamRate);

        LogUtils.d(TAG, "sBuildDisplay:" + data.sBuildDisplay);
        LogUtils.d(TAG, "sErrorInfo:" + data.sErrorInfo);
        LogUtils.d(TAG, "sCodingFormat:" + data.sCodingFormat);
        LogUtils.d(TAG, "sJavaLog:" + data.sJavaLog);
        LogUtils.d(TAG, "sVideoUrl:" + data.sVideoUrl);
        LogUtils.d(TAG, "sWebUrl:" + data.sWebUrl);
        LogUtils.d(TAG, "sContainerFormat:" + data.sContainerFormat);
        LogUtils.d(TAG, "lStartTime:" + data.lStartTime);
        LogUtils.d(TAG, "sCdnNode:" + data.sCdnNode);
        LogUtils.d(TAG, "iAppCpu:" + data.iAppCpu);
        LogUtils.d(TAG, "iGlobalCpu:" + data.iGlobalCpu);
        LogUtils.d(TAG, "iEncFps:" + data.iEncFps);
    }

    void reportData(H5VideoPlayer video, int reportType) {
        if (!mEnableReport) {
            return;
        }

        // Builds a fresh snapshot on each call, so later changes to the fields never alter a
        // report already sent.
        ReportPlayerLogRequest req = new ReportPlayerLogRequest();
        WUPRequest request = new WUPRequest("circleLiveStat", "reportPlayerLogInfo");
        final CircleLivePlayerLogInfo data = new CircleLivePlayerLogInfo();
        data.iDecType = iDecType;
        data.iFirstFrameTime = iFirstFrameTime;
        data.iLiveStatus = getPlayerStatus(video.isPlaying(), reportType);
        data.iNetType = iNetType;
        data.iPlayerErrorCode = iPlayerErrorCode;
        data.iResolutionX = iResolutionX;
        data.iResolutionY = iResolutionY;

        // Show and live time are filled only on exit and converted from milliseconds to seconds,
        // e.g. iShowTime 125400 gives 125; other report types leave them at the info object's
        // defaults.
        if (reportType == REPORT_TYPE_EXIT) {
            recordRealPlayTime();
            data.iShowTime = iShowTime / 1000;
            if (iLiveTime > 0) {
                data.iLiveTime = (int) ((SystemClock.elapsedRealtime() - iLiveTime) / 1000);
            }
        }
        data.sBuildDisplay = sBuildDisplay;
        data.sErrorInfo = sErrorInfo;

        data.sCodingFormat = sCodingFormat;
        data.sJavaLog = sJavaLog;
        data.sVideoUrl = sVideoUrl;
        data.sWebUrl = sWebUrl;
        data.sContainerFormat = sContainerFormat;
        data.lStartTime = lStartTime;
        data.sCdnNode = sCdnNode;

        // Slot 0 receives global CPU and slot 1 app CPU; both stay 0 if the monitor writes
        // nothing.
        int[] cpuInfo = {0, 0};
        CpuUsageMonitor.getInstance().getCpuUsage(cpuInfo);
        data.iGlobalCpu = cpuInfo[0];
        data.iAppCpu = cpuInfo[1];

        data.iCacheFrameNumber = mWdpPerformaceSimpler.getData(11);

        data.iDecFps = mWdpPerformaceSimpler.getData(22);

        // Divided by 1024, e.g. a sample of 2097152 is reported as 2048.
        data.iDownloadSpeed = mWdpPerformaceSimpler.getData(23) / 1024;

        data.iStreamRate = 0;
        data.iEncFps = mWdpPerformaceSimpler.getData(4) / 1000;
        data.iLagTime = mWdpPerformaceSimpler.getData(21);

        printData(data);

        req.stLogInfo = data;
        request.put("stReq", req);
        WUPTaskProxy.send(request);
    }

    public void onReset() {

        // The exit report also closes the open play segment and computes live time before the
        // schedule stops.
        reportData(mVideoPlayer, REPORT_TYPE_EXIT);
        stopScheduleReport();
        // hasPrepared stays true, so a later statOnPrepared cannot switch reporting back on for
        // this instance.
        mEnableReport = false;
    }

    public void onError() {

        reportData(mVideoPlayer, REPORT_TYPE_ERROR);
        stopScheduleReport();
        mEnableReport = false;
    }


    private void stopScheduleReport()
    {
        mHandler.removeMessages(MSG_REPORT_STAT_DATA);
        CpuUsageMonitor.getInstance().reqStopMonitor(this);
        mWdpPerformaceSimpler.stopSampleData();
    }

    private void scheduleReport(int internal)
    {
        // The pending check keeps repeated onStart or prepare calls from stacking messages; the
        // monitor and sampler start requests are still made on every call.
        if(!mHandler.hasMessages(MSG_REPORT_STAT_DATA))
        mHandler.sendEmptyMessageDelayed(MSG_REPORT_STAT_DATA, internal);
        CpuUsageMonitor.getInstance().reqStartMonitor(this);
        mWdpPerformaceSimpler.startSampleData();
    }
    public void onStartPlay() {

        // Baseline that statFirstFrameTime subtracts from the time of the first shown frame.
        mStartPlayTime = SystemClock.elapsedRealtime();
    }

    public void onVideoStartShowing() {

        if (mStartPlayTime > 0) {
            statFirstFrameTime();
        }
    }
    public void onNoVideoData()
    {
        mWdpPerformaceSimpler.onNoVideoData();
    }
    public void onVideoHaveData()
    {
        mWdpPerformaceSimpler.onVideoHaveData();
    }
}
