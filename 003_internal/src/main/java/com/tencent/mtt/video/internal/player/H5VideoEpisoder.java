/*
 * Keeps the episode record for the page being played in step with the video data manager. Database
 * reads and writes are posted to VideoAsyncExecutor, and lookup results come back as messages to a
 * main-looper Handler. The message type picks the follow-up: save the play position, mark the
 * episode current, create the record, or update the drama name. mEpisodeInfo loads lazily, so
 * public entry points either act on it or start initEpisodeInfo with the message to run after
 * loading. requestEpisodes sets mEpidsodeUrl, which later lookups and the played-info cache use as
 * their key.
 */
package com.tencent.mtt.video.internal.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.QueenConfig;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.db.VideoFileUtils;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.GetVideoFrame;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 剧集相关操作
 */
public class H5VideoEpisoder implements IH5VideoEpisoder {
    /**
     * With proxy type 1, doSaveLastPlayInfo records a position only for records with episodes or
     * durations of at least this value.
     */
    public static final int LONG_VIDEO = 600000;
    public static final int ADV_TIME = 90000;
    /**
     * doSaveLastPlayInfo treats X5 or native durations up to this value as a possible ad, so
     * neither the position nor the video URL is recorded.
     */
    public static final int H5_ADV_TIME = 60000;

    /**
     * Each code is a msg.what routed by mHandler; initEpisodeInfo carries one through the
     * background lookup so the handler knows what to do with the loaded record.
     */
    private static final int MSG_CREATE_EPISODEINFO = 5;
    private static final int MSG_GET_NEXT_EPISODEINFO = 7;
    private static final int MSG_SAVE_LAST_PLAY_INFO = 8;
    private static final int MSG_UPDATE_DRAMA_NAME = 9;
    private static final int MSG_UPDATE_TO_CURRENT=6;

    protected static final int MSG_REQUEST_EPISODES = 0;
    protected static final int MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID = 1;
    /**
     * An instance field rather than a constant, so the handler compares against its value at
     * dispatch time.
     */
    protected int MSG_EPISODE_GETED = 2;
    protected int MSG_SEND_ERROR_UI=4;

    /**
     * Null until a lookup result is adopted on the handler thread, or until setEpisode assigns it;
     * reset clears it again.
     */
    public H5VideoEpisodeInfo mEpisodeInfo;

    Handler mHandler = null;

    IPlayerControl mVideoPlayer;
    /**
     * retryReqEpisode sends its message only while this is true.
     */
    boolean mHasOnlyVideoId = false;
    FeatureSupport mFeatureSupport = null;

    /**
     * When creating a record manually, this is ORed with the player's own live-streaming check.
     */
    protected boolean mIsLivingString;
    /**
     * When non-empty, createCoverImage stores this URL as the cover instead of extracting a frame.
     */
    private String mVideoPosterUrl;
    /**
     * Key for episode lookups and the played-info cache; set by requestEpisodes and cleared by
     * reset.
     */
    private String mEpidsodeUrl;
    H5VideoEpisodeInfo mNextEpisodeInfo = null;

    public H5VideoEpisoder(IPlayerControl videoplayer,final FeatureSupport featurerSupport) {
        mFeatureSupport = featurerSupport;
        mVideoPlayer = videoplayer;
        // Runs on the main looper, so every message-driven change to mEpisodeInfo and to the
        // control view happens on that thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_DRAMA_NAME) {
                    doUpdateDramaName();
                } else if (msg.what == MSG_SAVE_LAST_PLAY_INFO) {
                    // The loaded record is adopted first, then saved; if the lookup returned null
                    // and nothing was held, doSaveLastPlayInfo finds no record and does nothing.
                    updateEpisode(msg);
                    doSaveLastPlayInfo();
                } else if (msg.what == MSG_GET_NEXT_EPISODEINFO) {
                    if (msg.obj instanceof H5VideoEpisodeInfo) {
                        mNextEpisodeInfo = (H5VideoEpisodeInfo) msg.obj;
                    }
                    // The control view refreshes only when a next episode is known and the player
                    // is still alive.
                    if(null != mNextEpisodeInfo && !mVideoPlayer.isDestroyed())
                        mVideoPlayer.updateControlView();
                } else if (msg.what == MSG_UPDATE_TO_CURRENT) {
                    updateEpisode(msg);
                    doUpdateToCurrent(mEpisodeInfo);
                } else if (msg.what == MSG_CREATE_EPISODEINFO) {
                    // A found record is adopted. Otherwise a record is built from the player's
                    // title, URLs, origin and MIME type and created in the background.
                    if (msg.obj instanceof H5VideoEpisodeInfo) {
                        updateEpisode(msg);
                    } else {
                        mVideoPlayer.generateVideoTitleAndFrom();
                        H5VideoInfo videoinfo = new H5VideoInfo();
                        videoinfo.mWebTitle = mVideoPlayer.getVideoTitle();
                        videoinfo.mWebUrl = mVideoPlayer.getWebUrl();
                        H5VideoInfo originVideoInfo = mVideoPlayer.getVideoInfo();
                        videoinfo.mFromWhere = originVideoInfo != null ? originVideoInfo.mFromWhere : 0;
                        if (originVideoInfo != null)
                            videoinfo.mMimeType = originVideoInfo.mMimeType;
                        videoinfo.mVideoUrl = mVideoPlayer.getVideoUrl();
                        boolean isLiving = mIsLivingString || mVideoPlayer.isLiveStreaming();
                        // These are captured now so that the background runnable uses the current
                        // live flag and URL even if reset or requestEpisodes changes them
                        // meanwhile.
                        final boolean isLivingStream = isLiving;
                        final String episodeUrl = mEpidsodeUrl;
                        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                            @Override
                            public void run() {
                                VideoManager.getInstance().getH5VideoDataManager().createEpisodeManually(videoinfo, episodeUrl, isLivingStream);

                            }
                        });
                    }
                    // Runs whichever branch was taken. If the record is still null, because
                    // creation is asynchronous and not awaited, this starts another lookup with
                    // MSG_UPDATE_TO_CURRENT, which finds the new record only if creation has
                    // finished.
                    updateEpisodeToCurrent();
                } else if (msg.what == MSG_SEND_ERROR_UI) {
                    mVideoPlayer.sendErrorToUI(208, 0);
                } else if (msg.what == MSG_EPISODE_GETED) {
                    updateEpisode(msg);
                } else if (msg.what == MSG_REQUEST_EPISODES) {
                    // The handler uses mEpidsodeUrl here, not msg.obj.
                    createEpisodeAndAddHistory();
                }
            }
        };
    }

    /**
     * Takes a snapshot of the URL, looks the record up off the main thread, and posts the result
     * (possibly null) to mHandler under the given message code.
     */
    public void initEpisodeInfo(final int msg) {
        final String episodeUrl = this.mEpidsodeUrl;
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                H5VideoEpisodeInfo h5vdi = getEpisodeInfoByUrl(episodeUrl);
                onEpisodeGeted(h5vdi, msg);
            }
        });
    }

    private H5VideoEpisodeInfo getEpisodeInfoByUrl(String mepisodeUrl) {
        return VideoManager.getInstance().getH5VideoDataManager().getEpisodeInfo(mepisodeUrl);
    }

    public void updateEpisodeToCurrent() {
        if (mEpisodeInfo == null) {
            initEpisodeInfo(MSG_UPDATE_TO_CURRENT);
        } else {
            doUpdateToCurrent(mEpisodeInfo);
        }
    }

    //如果是直播页面，则 将Drama 的type 修改为5
    public void updateLivingIfNeed(boolean isLivingString){
        // Only a loaded record is changed; with a null mEpisodeInfo this does nothing.
        if(mEpisodeInfo!=null &&
                (isLivingString)){
            final H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
            dramaInfo.mDramaId = mEpisodeInfo.mDramaId;
            dramaInfo.mDramaType = 5;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getH5VideoDataManager().insertDramaInfo(dramaInfo);

                }
            });
        }
    }
    /**
     * Returns at once. When nothing is loaded it starts an asynchronous load and still returns
     * null; the record shows up on a later call, after MSG_EPISODE_GETED adopts it.
     */
    public H5VideoEpisodeInfo getEpisodeInfo() {
        if (mEpisodeInfo == null) {
            initEpisodeInfo(MSG_EPISODE_GETED);
        }
        return mEpisodeInfo;
    }

    /**
     * Reached from a background runnable through createCoverImageIfNeed. It prefers an explicit
     * poster, then a picture already on disk keyed by the episode URL, then a frame extracted from
     * the video.
     */
    public void createCoverImage(H5VideoEpisodeInfo episodeInfo, String episodeUrl, String videoUrl, boolean isLocalVideo, int duration) {
        if (episodeInfo != null && episodeUrl != null) {
            final String videoId = episodeInfo.mVideoId;
            // The episode page URL serves both as the key of the saved picture file and as the
            // cover URL written to the record.
            final String posterUrl = (episodeUrl.toString());
            // 没有指明POSTER时才保存图片
            if (TextUtils.isEmpty(mVideoPosterUrl)) {
                // 腾讯视频播放器不保存图片
                if (!VideoPlayerBase.isTVKVideo(mVideoPlayer.getVideoUrl())) {
                    // 看本地有没图片
                    byte[] rawdata = VideoFileUtils.loadVideoPicFromDisk(posterUrl, false);
                    // A picture already on disk counts as good, so the cover URL is updated
                    // without extracting a frame.
                    boolean bufferIsGood = rawdata != null;
                    if (rawdata == null) {
                        Bitmap bitmap = null;
                        try {
                            // Remote videos take the frame at 10000; local ones take it at half
                            // the duration, e.g. a duration of 120000 gives 60000.
                            int seekToSecond=10*1000;
                            if(isLocalVideo){
                                seekToSecond=duration/2;
                            }
                            bitmap = GetVideoFrame.getFrameAtTime(VideoManager.getInstance().getApplicationContext(), videoUrl, seekToSecond, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Null frames are rejected, and so are frames that
                        // BitmapUtils.isBlackWhite flags.
                        bufferIsGood = (bitmap != null && !BitmapUtils.isBlackWhite(bitmap));
                        if (bufferIsGood) {
                            byte[] videoCover = BitmapUtils.Bitmap2Bytes(bitmap);
                            if (videoCover != null) {
                                VideoFileUtils.saveVideoPicFile(posterUrl, videoCover);
                            }
                        }
                    }
                    if (bufferIsGood) {
                        VideoManager.getInstance().getH5VideoDataManager().updateVieoCoverUrl(videoId, posterUrl);
                    }
                }
            } else {
                // An explicit poster URL is stored directly, with no disk check or extraction.
                VideoManager.getInstance().getH5VideoDataManager().updateVieoCoverUrl(videoId, mVideoPosterUrl);
            }
        }
    }

    void createEpisodeInfoIfNeed(int msg) {
        if (mEpisodeInfo == null) {
            initEpisodeInfo(msg);
        }
    }

    /**
     * With a record already loaded it is marked current. Otherwise the lookup result goes to
     * MSG_CREATE_EPISODEINFO, which adopts the record or creates one.
     */
    private void createEpisodeAndAddHistory() {
        if (mEpisodeInfo == null) {
            createEpisodeInfoIfNeed(MSG_CREATE_EPISODEINFO);
        } else {
            doUpdateToCurrent(mEpisodeInfo);
        }
    }

    /**
     * 保存播放历史信息
     */
    public void saveLastPlayInfoIfNeed() {
        // Without a loaded record the save is deferred until the lookup returns via
        // MSG_SAVE_LAST_PLAY_INFO.
        if (mEpisodeInfo == null) {
            createEpisodeInfoIfNeed(MSG_SAVE_LAST_PLAY_INFO);
        } else {
            doSaveLastPlayInfo();
        }
    }

    private void doSaveLastPlayInfo() {
        if (mEpisodeInfo != null) {
            int curSecs = mVideoPlayer.getCurrentPosition();
            int totalSecs = mVideoPlayer.getDuration();
            boolean playPostionCondition=false;
            // Proxy type 1 records only records with episodes or long videos, e.g. a total of
            // 300000 is skipped and 600000 is recorded; other types always record.
            if(mVideoPlayer.getProxyType()== 1){
                if(mEpisodeInfo.hasEpisodes() || totalSecs>=H5VideoEpisoder.LONG_VIDEO){
                    playPostionCondition=true;
                }
            }else{
                playPostionCondition=true;
            }//其他类型不限制记录多长的视频记录
            boolean maybeAdv = (totalSecs <= H5_ADV_TIME) && (H5VideoPlayer.isX5OrNative(mVideoPlayer.getProxyType())) ; // 1分钟以内，可能是广告
            if (!maybeAdv && playPostionCondition) {
                // A finished video, or one whose position equals its total, is saved as 0. A
                // position of 0 leaves the previous value in place.
                if (mVideoPlayer.isCompletioned() || (totalSecs > 0 && curSecs == totalSecs)) {
                    mEpisodeInfo.mPlayedTime = 0;
                } else if (curSecs > 0) {
                    mEpisodeInfo.mPlayedTime = curSecs;
                }
            }
            // The total time is stored even when the video may be an ad.
            mEpisodeInfo.mTotalTime = totalSecs;
            // The video URL is stored only for drama types 1 and 2, and only when the video is
            // neither a possible ad nor live.
            if ((mEpisodeInfo.mDramaType == 1
                    || mEpisodeInfo.mDramaType == 2) && !maybeAdv && !mVideoPlayer.isLiveStreaming()) {
                StringBuffer sb = new StringBuffer();
                sb.append(mVideoPlayer.getVideoUrl());
                mEpisodeInfo.mVideoUrl = sb.toString();
            }
            String[] audioTrackNames = mVideoPlayer.getValidAudioTrackTitles();
            // The audio track index is stored only when there is a choice, i.e. more than one
            // valid track.
            if (audioTrackNames != null && audioTrackNames.length > 1) {
                mEpisodeInfo.mSelectedAudioIdx = mVideoPlayer.getCurAudioTrackIdx();
            }
            if (mVideoPlayer.getCurSubtitleIdx() >= 0) {
                mEpisodeInfo.mSelectedSubtitleIdx = mVideoPlayer.getCurSubtitleIdx();
                LogUtils.d("saveLastPlayInfoIfNeed", "mSelectedSubtitleIdx=" + mEpisodeInfo.mSelectedSubtitleIdx);
            }
            // The runnable writes this same object, so changes made to mEpisodeInfo before it runs
            // are included in the write.
            final H5VideoEpisodeInfo episodeInfo = mEpisodeInfo;
            VideoAsyncExecutor.getIntance().postRunnale(
                    new Runnable() {
                        @Override
                        public void run() {
                            VideoManager.getInstance().getH5VideoDataManager().updateEpisodeInfo(episodeInfo, true);
                        }
                    });

            // The cache is updated at once on this thread, so cache readers see the new position
            // before the database write finishes.
            VideoManager.getInstance().getH5VideoDataManager().setPlayedInfoToCache(episodeInfo, mEpidsodeUrl);
        }
    }

    public void requestEpisodes(String episodeUrl) {
        // Empty or unchanged URLs are ignored. A new URL clears the old record first, so it is
        // never applied to the new page.
        if (!TextUtils.isEmpty(episodeUrl) && !TextUtils.equals(mEpidsodeUrl, episodeUrl)) {
            reset();
            this.mEpidsodeUrl = episodeUrl;
            Message message = mHandler.obtainMessage(MSG_REQUEST_EPISODES);
            message.obj = episodeUrl;
            mHandler.sendMessage(message);
        }
    }

    public void requestEpisodesIfNeed(String episodeUrl) {
        // Only a request that is already queued gets replaced. With none pending, nothing is sent.
        if (mHandler.hasMessages(MSG_REQUEST_EPISODES)) {
            Message message = mHandler.obtainMessage(MSG_REQUEST_EPISODES);
            message.obj = episodeUrl;
            mHandler.removeMessages(MSG_REQUEST_EPISODES);
            mHandler.sendMessage(message);
        }
    }

    public void setIsLiving(boolean isLiving) {
        this.mIsLivingString = isLiving;
    }

    /**
     * Returns whether a retry message was sent.
     */
    public boolean retryReqEpisode(){
        if (mHasOnlyVideoId) {
            mHandler.sendEmptyMessage(MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID);
            return true;
        }
        return false;
    }
    /**
     * Queued messages and running background lookups are left in place, so a later result can
     * still set mEpisodeInfo after this call.
     */
    public void reset() {
        mEpisodeInfo = null;
        mEpidsodeUrl = null;
        mNextEpisodeInfo = null;
    }

    public void setPosterUrl(String posterUrl) {
        mVideoPosterUrl = posterUrl;
        final String videoPosterUrl = mVideoPosterUrl;
        // Without a loaded record the poster is only stored, and createCoverImage uses it later.
        if (mEpisodeInfo != null && !TextUtils.isEmpty(videoPosterUrl)) {
            final String videoId = mEpisodeInfo.mVideoId;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getH5VideoDataManager().updateVieoCoverUrl(videoId, videoPosterUrl);
                }
            });
        }
    }

    /**
     * 拉取最新的历史记录
     */
    public void updateEpisodeInfoIfNeed(String videoId) {
        // Reloads only when the held record belongs to the given video. mEpidsodeUrl is read when
        // the background runnable runs, not when this method is called.
        if (mEpisodeInfo != null) {
            if (TextUtils.equals(mEpisodeInfo.mVideoId, videoId)) {
                VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                    @Override
                    public void run() {
                        final H5VideoEpisodeInfo newEpisodeInfo = getEpisodeInfoByUrl(mEpidsodeUrl);
                        if (newEpisodeInfo != null) {
                            // The fresh record is the same episode, so it replaces the held one
                            // here rather than through setEpisodeInfoAndUpdate, which keeps it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mEpisodeInfo = newEpisodeInfo;
                                    if (!mVideoPlayer.isDestroyed())
                                        mVideoPlayer.updateControlView();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Assigns directly, with no same-episode check and no control-view refresh.
     */
    public void setEpisode(H5VideoEpisodeInfo episodeinfo) {
        mEpisodeInfo = episodeinfo;
    }

    /**
     * Collects the player state on the calling thread, which is a background runnable in
     * doUpdateToCurrent.
     */
    private void createCoverImageIfNeed() {
        final String episodeUrl = mEpidsodeUrl;
        final H5VideoEpisodeInfo episodeInfo = mEpisodeInfo;
        final String videoUrl = mVideoPlayer.getVideoUrl();
        boolean isLocalVideo = mVideoPlayer.isLocalVideo();
        int duration = mVideoPlayer.getDuration();
        createCoverImage(episodeInfo, episodeUrl, videoUrl, isLocalVideo, duration);
    }

    /**
     * The message object may be null; each handler branch checks its type.
     */
    private void onEpisodeGeted(H5VideoEpisodeInfo episode,int msgType) {
        Message msg = mHandler.obtainMessage(msgType, episode);
        msg.sendToTarget();
    }
    /**
     * A record for the same episode is ignored and the held one is kept. A different episode, or
     * either record being null, replaces it and refreshes the controls.
     */
    private void setEpisodeInfoAndUpdate(H5VideoEpisodeInfo episodeinfo){
        if (!isSameEpisode(episodeinfo)) {
            mEpisodeInfo = episodeinfo;
            if(!mVideoPlayer.isDestroyed())
                mVideoPlayer.updateControlView();
        }
    }
    private boolean isSameEpisode(H5VideoEpisodeInfo episodeinfo){
        // Same episode means equal mDramaId and equal mSubId, e.g. drama "a", sub 3 matches only
        // drama "a", sub 3.
        return 	this.mEpisodeInfo != null && episodeinfo != null && TextUtils.equals(this.mEpisodeInfo.mDramaId,episodeinfo.mDramaId)&& this.mEpisodeInfo.mSubId == episodeinfo.mSubId;
    }
    private H5VideoEpisodeInfo getEpisodeInfoByUrlSyc(final String episodeUrl) {
        return getEpisodeInfoInFetureTask(new Callable<H5VideoEpisodeInfo>() {
            @Override
            public H5VideoEpisodeInfo call() throws Exception {
                return VideoManager.getInstance().getH5VideoDataManager().getEpisodeInfo(episodeUrl);
            }
        });

    }
    /**
     * Blocks the caller for up to 500 ms. A timeout, an interrupt or an exception in the callable
     * gives null, and a timed-out task is not cancelled.
     */
    private H5VideoEpisodeInfo getEpisodeInfoInFetureTask(Callable<H5VideoEpisodeInfo> call){
        H5VideoEpisodeInfo videoEpisodeInfo =null;
        FutureTask<H5VideoEpisodeInfo> futureTask= new FutureTask<H5VideoEpisodeInfo>(call);
        VideoAsyncExecutor.getIntance().excuteFutureTask(futureTask);
        try {
            videoEpisodeInfo = futureTask.get(500, TimeUnit.MILLISECONDS); // 最多耽误0.5秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return videoEpisodeInfo;
    }
    /**
     * Synchronous, so a caller on the main thread may wait up to 500 ms.
     */
    public H5VideoEpisodeInfo getLastPlayInfoIfNeed(String episodeUrl) {
        return getEpisodeInfoByUrlSyc(episodeUrl);
    }
    private void doUpdateToCurrent(final H5VideoEpisodeInfo episodeinfo){
        if(null != episodeinfo) {
            final boolean isCrossedFromSdk = !mVideoPlayer.isCrossedFromSdk();
            // The IDs come from mEpisodeInfo as it is at call time; callers pass mEpisodeInfo as
            // the argument.
            final String videoId =mEpisodeInfo.mVideoId;
            final String mDrameId=mEpisodeInfo.mDramaId;
            final int mSubId=mEpisodeInfo.mSubId;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getH5VideoDataManager().updateEpisodeToCurrentInternal(videoId,mDrameId,mSubId,isCrossedFromSdk);
                    // A cover is generated only for host type 1, and only when the video is a
                    // local file, or Queen is disabled, or the network is not mobile.
                    if(VideoManager.getInstance().getVideoHostType()==1 &&
                            (FileUtils.isLocalFile(H5VideoEpisoder.this.mVideoPlayer.getVideoUrl()) || !QueenConfig.isQueenEnable() || !VideoNetworkStatus.getInstance().isMobileNetWork()))
                        createCoverImageIfNeed();
                }
            });

        }
    }

    private void updateEpisode(Message msg) {
        // Null or non-episode objects are ignored, so a failed lookup keeps the current record.
        if (msg.obj instanceof H5VideoEpisodeInfo) {
            H5VideoEpisodeInfo episodeinfo = (H5VideoEpisodeInfo) msg.obj;
            setEpisodeInfoAndUpdate(episodeinfo);
        }
    }
    public void updateDramaName() {
        if (mEpisodeInfo == null) {
            // Without a record this can only re-queue a pending request. Once the record loads,
            // MSG_REQUEST_EPISODES marks it current but does not update the drama name.
            requestEpisodesIfNeed(mEpidsodeUrl);
        } else {
            doUpdateDramaName();
        }
    }

    private void doUpdateDramaName() {
        if (mEpisodeInfo != null) {
            // The title is regenerated from the player and written both to the in-memory record
            // and, in the background, to the drama entry.
            mVideoPlayer.generateVideoTitleAndFrom();
            mEpisodeInfo.mDramaName = mVideoPlayer.getVideoTitle();
            final H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
            dramaInfo.mDramaId = mEpisodeInfo.mDramaId;
            dramaInfo.mDramaName = mEpisodeInfo.mDramaName;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getH5VideoDataManager().insertDramaInfo(dramaInfo);
                }
            });
        }
    }
}
