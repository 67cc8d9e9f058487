/*
 * Plays one feed item's video through the platform video service. load() starts playback at once
 * when the service environment is ready; otherwise a background task polls readiness and posts a
 * main-thread message that retries. Starting creates the player lazily, copies the feed item's
 * URLs and metadata into the wrapper as string parameters, then plays. Player callbacks drive the
 * feed item's view (attached player view, cover, controls) and add up watched time, which
 * release() closes off and reportSeeTime sends once to the ad tracking URLs. After destroy(),
 * callbacks and handler messages check isDestroyed before touching the feed item.
 */
package com.tencent.mtt.browser.video.feedsvideo.h5player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.video.facade.VideoPlayer2;
import com.tencent.mtt.browser.video.facade.VideoPlayerCallback;
import com.tencent.mtt.browser.video.facade.VideoPlayerWrapper;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoPlayerFactory;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppVideoAdInfo;
import com.tencent.mtt.browser.video.feedsvideo.utils.ReportUtils;
import com.tencent.mtt.browser.video.feedsvideo.view.TipViewController;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.FeatureSupport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class H5FeedsVideoPlayer {

	protected VideoPlayerWrapper playerWrapper = null;
	protected FeedsVideoPlayer feedItem = null;
	/**
	 * Last curTarget reported by onAttachVideoView, or -1 before any; getPlayMode returns it and
	 * onVideoShowing compares it with 103.
	 */
	protected int attachTarget = -1;
	private boolean isShowing = false;
	private boolean hasBuffered;
	protected Handler handler = null;
	private int playerParam = -1;
	private FeedsVideoPlayerFactory feedDataProvider;
	/**
	 * Non-null while a readiness poll is pending, so load() never queues a second one; message 6
	 * clears it.
	 */
	private Runnable retryTask; 
	/**
	 * When null the player is marked ad-free and reportSeeTime sends nothing.
	 */
	private AppVideoAdInfo adInfo;
	private String videoId;
	private int advType;
	private boolean ignoreFunWndHidden;
	private boolean keepAudio;
	private FeedsVideoHolder holder;
	boolean isDestroyed = false;
	private boolean started;
	private boolean fullscreenAllowed = true;
	private boolean hasCompletedOnce;
	TipViewController controller = null;
	/**
	 * True after onPaused, false once playback starts or onPlayed fires; exposed as isPaused().
	 */
	boolean loadedFlag = false;
	private VideoPlayer2 videoPlayer;
	/**
	 * Cleared by pause() and set by resume(); if the video starts showing while this is false,
	 * onVideoShowing pauses it right away.
	 */
	private boolean visible = true;
	/**
	 * Milliseconds watched, summed over each onPlayed-to-pause or onPlayed-to-release span; set to
	 * -1 after the report so no further report or adding happens.
	 */
	private int totalPlayTime = 0;
	/**
	 * Wall-clock time of the last onPlayed, or 0 when no span is open.
	 */
	private long playStartTime;
	private int reportedPosition;
	
    public H5FeedsVideoPlayer() {
    			
    	// Bound to the main looper so message 6, posted from the background retry task, is handled
    	// on the UI thread.
    	handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				// 检查播放环境是否就绪
				case 6:
					if(!isDestroyed)
					{
						retryTask = null;
						FeedsVideoPlayer px = getFeedItem();
						// Playback starts only if the feed item is visible and in the foreground;
						// otherwise the message just clears retryTask and nothing plays until
						// load() is called again.
						boolean val = px != null && px.isShown() && px.isForeground();						
						LogUtils.d("H5FeedsVideoPlayer", "checkTbsEnvReady ,isForeground:" + val);
						if(val && isServiceReady())
							startPlayer();
					}
					break;
					
				// 视频开始播放
				case 7:
					LogUtils.d("H5FeedsVideoPlayer", "video show");
					if(!isDestroyed)
					{
						onVideoShowing();
					}
					break;
				// 销毁播放器
				case 100:
					// Runs even after destroy(), which posts this message and keeps videoPlayer
					// set for it.
					if(videoPlayer != null)
						videoPlayer.sendCommand("destroyPlayer", (Bundle) null);
					break;
				default:
					break;
				}
			}

		};
    }
    	    
    /**
     * Returns the cached item, or asks the factory for one keyed by the current videoId and caches
     * it; null when neither exists.
     */
    FeedsVideoPlayer getFeedItem()
    {
    	if(feedItem != null)
    	{
    		return feedItem;
    	}
    	else if(feedDataProvider != null)
    	{
    		feedItem = feedDataProvider.createPlayer(videoId);
    		return feedItem;
    	}
    	
    	return null;
    }
    
	private void initPlayerIfNeeded() {
		
		LogUtils.d(getLogTag(), "initVideoPlayerIfNeed mIsDestroyed = "
				+ isDestroyed);

		// Runs at most once per wrapper: without a recorded activity or the video service nothing
		// is created, and later steps then skip because playerWrapper stays null.
		if (playerWrapper == null) {
			QbActivityBase activity = ActivityHandler.getInstance()
					.getRecordActivity();
			if (activity != null) {
				IVideoService videoService = QBContext.getInstance()
						.getService(IVideoService.class);

				VideoPlayer2 tempVideoPlayer = null;

				if (videoService != null) {
					tempVideoPlayer = videoService
							.createVideoPlayer(activity, new VideoPlayerCallback() {

								@Override
								public void onAttachVideoView(View videoPlayerView,
										int oriTarget, int curTarget) {
									LogUtils.d(getLogTag(),
											"onAttachVideoView from:"
													+ oriTarget + " to:"
													+ curTarget);
									if (!isDestroyed) {
										// Stored before the switch so getPlayMode reflects the new
										// target even when no branch matches.
										attachTarget = curTarget;
										FeedsVideoPlayer feedItem = getFeedItem();
										switch (attachTarget) {
										case 101:
											// An Android view can have only one parent, so it is
											// detached before the feed item adds it.
											FeedsVideoUtils
													.removeFromParent(videoPlayerView);
											if (feedItem != null) {
												feedItem.attachView(videoPlayerView, oriTarget,
															curTarget);
												feedItem.showControls();
												feedItem.setCoverVisible(false);
											
											} else {
												//container竟然不存在了
												destroy();
											}
											
											break;
										case 102:
										case 104:
										case 105:
											// Targets 102, 104 and 105 stop the item and show its
											// cover; 103 stops it but keeps the cover hidden.
											if(feedItem != null)
											{
												feedItem.stop();
												feedItem.showControls();
												feedItem.setCoverVisible(true);
											}
											break;
										case 103:
											if(feedItem != null)
											{
												feedItem.stop();
												feedItem.showControls();
												feedItem.setCoverVisible(false);
											}
											break;
										default:
											break;
										}
									}
								}

								@Override
								public void onPlayerDestroyed() {
									LogUtils.d(getLogTag(),
											"onPlayerDestroyed...");
								}

								@Override
								public void onProgressChanged(int aTenMin, int progress, int vid) {
									super.onProgressChanged(aTenMin, progress, vid);
									if(!isDestroyed)
									{
										reportedPosition = aTenMin;
									}
								}

								@Override
								public void onCompletion() {
									if (!isDestroyed) {
										// Feeds the "ef" value of the watch-time report.
										hasCompletedOnce = true;
										FeedsVideoPlayer feedItem = getFeedItem();
										if (feedItem != null) {
											feedItem.onCompletion();
										}
									}
								}

								@Override
								public void onBuffered(int arg0, int arg1) {
									// Set even after destroy(), so isVideoShown() can still turn
									// true.
									hasBuffered = true;
									if (!isDestroyed) {
										resetFeedState();
										FeedsVideoPlayer feedItem = getFeedItem();
										if (feedItem != null) {
											feedItem.onVideoBuffered();
										}
									}
								}

								public void onPlayerIdle() {
								}

								public void onVideoEvent() {
									if (!isDestroyed) {
										FeedsVideoPlayer feedItem = getFeedItem();
										if (feedItem != null) {
											feedItem.onVideoEvent();
										}
									}

								}

								public void onPlayed() {
									LogUtils.d(getLogTag(), "onPlayed");
									if (!isDestroyed) {
										loadedFlag = false;
										IVideoService videoService = QBContext
												.getInstance().getService(
														IVideoService.class);
										if (videoService != null) {
											videoService
													.setPannelListener(H5VideoPannelChangedManager
															.getInstance());
										}
										// Fallback: if onVideoStartShowing does not arrive within
										// 300 ms, message 7 calls onVideoShowing;
										// onVideoStartShowing removes the pending message so it is
										// not handled twice.
										handler.sendEmptyMessageDelayed(7, 300);
										playStartTime = System.currentTimeMillis();
									}									
								}
								
								@Override
								public void onPaused() {
									super.onPaused();
									if (!isDestroyed) {
										loadedFlag = true;
										// Adds only when a span is open, e.g. onPlayed at 10000 ms
										// and onPaused at 14500 ms adds 4500; zeroing the start
										// means a repeated pause adds nothing.
										if(playStartTime != 0)
										{
											totalPlayTime += (int)(System.currentTimeMillis() - playStartTime);
										}
										playStartTime = 0;
										resetFeedState();
										hideController();
									}
								}

								@Override
								public void onVideoStartShowing() {
									if (!isDestroyed) {
										LogUtils.d(getLogTag(),
												"onVideoStartShowing...");
										handler.removeMessages(7);
										onVideoShowing();
									}
								}

							});
				}

				if (tempVideoPlayer != null) {
					// Feature flags are cleared on the new player before the wrapper is built
					// around it.
					if (!fullscreenAllowed) {
						FeatureSupport support = tempVideoPlayer.getFeatureSupport();
						if (support != null) {
							support.clearFeatrueFlag(256L);
						}
					}
					
					if (!keepAudio) {
						FeatureSupport support = tempVideoPlayer.getFeatureSupport();
						if (support != null) {
							support.clearFeatrueFlag(2L);
						}
					}
					videoPlayer = tempVideoPlayer;
					playerWrapper = new VideoPlayerWrapper(activity,
							tempVideoPlayer);
					playerWrapper.setPlayerParam(playerParam);
					// Ad-free exactly when no ad info is set.
					videoPlayer.setAdFree(adInfo == null);
				}
			}
		}
	}

	void resetFeedState()
	{
		FeedsVideoPlayer feedItem = getFeedItem();
		
		if (feedItem != null) {
			feedItem.showControls();
		}
		
	}
	
	private void hideController() {		
		
		if(!isDestroyed && controller != null)
		{
			controller.stop();
		}
	}
	
	private void onVideoShowing()
	{
		if(!isDestroyed)
		{
			isShowing = true;		
			// Applies a pause() that came before the picture appeared; skipped when the player is
			// attached to target 103.
			if(!visible && playerWrapper != null && attachTarget != 103)
			{
				playerWrapper.pause();
			}
			resetFeedState();
			if(controller != null)
			{
				controller.refresh();
			}
		}		
	}
	
    private String getLogTag()
    {
    	return H5FeedsVideoPlayer.this + "";
    }
    	    
	public boolean isVideoShown() {

		return isShowing || hasBuffered;
	}


    public void setFeedItem(FeedsVideoPlayer feedItem)
    {
    	this.feedItem = feedItem;    	
    }
    
    public void load()
    {
    	if(isServiceReady())
    	{
    		startPlayer();
    	}
    	else
    	{    		
    		if(retryTask == null)
    		{
    			retryTask = new Runnable() {
					
					@Override
					public void run() {
						// Checks readiness up to five times with no wait between checks, then
						// posts message 6 whether or not it succeeded; the handler re-checks
						// readiness and visibility on the main thread.
						int retryCount = 5;
						do {
							LogUtils.d("H5FeedsVideoPlayer", "load retryCount = "+retryCount);
							retryCount--;
						} while(!isServiceReady() && retryCount > 0);
						
						handler.sendEmptyMessage(6);
					}
				};
    			
	    		BrowserExecutorSupplier.coreTaskExecutor().execute(retryTask);
    		}    		
    	}
    }
    	
    /**
     * Order matters: the wrapper must exist before parameters are filled and play is called, both
     * of which skip when it is null. started becomes true even if no wrapper could be created.
     */
    private void startPlayer()
    {
    	started = true;
        loadedFlag = false;
        resetFeedState();
    	initPlayerIfNeeded();
    	fillPlayerParams();    	
    	
   		startPlaying();		
    }
    
    boolean isServiceReady()
    {
    	IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
    	
    	return videoService != null ? videoService.isEnvReady() : false;
    }
    
    private void fillPlayerParams() {
    	
    	// Reads the feedItem field directly rather than getFeedItem(), so nothing is filled unless
    	// an item was set.
    	if(isDestroyed || playerWrapper == null || feedItem == null)
    	{
    		return;
    	}
    	
    	// 视频地址
 		if(!TextUtils.isEmpty(feedItem.getPlayUrl()))
 		{
 			playerWrapper.setVideoUrl(feedItem.getPlayUrl(), false);
 		}
 		else
 		{
 			playerWrapper.setVideoUrl(feedItem.getExtraUrl(), true); // 视频地址 playerWrapper必须set url	
 		}
		
 		// 视频一堆参数
		playerWrapper.setParam("isFeedsVideo", "true");
		playerWrapper.setParam("isFeedsVideosMode", "true");
		playerWrapper.setParam("videoPageUrl", feedItem.getPageUrl());
		playerWrapper.setParam("videoImageUrl",feedItem.getCoverUrl());
		playerWrapper.setParam("videoTitle",feedItem.getTitle());
		// videoId is refreshed here and is what getFeedItem later passes to the factory.
		videoId = feedItem.getVid();
		playerWrapper.setParam("videoid", videoId);
		playerWrapper.setParam("videoIType",String.valueOf(feedItem.getVideoType()));
		playerWrapper.setParam("nextUrl",feedItem.getNextUrl());
		// "true" only when advType is 1.
		playerWrapper.setParam("needTvkAdv", (advType == 1) + "");	
		playerWrapper.setParam("igorneFunWndHiden", ignoreFunWndHidden + "");
		playerWrapper.setParam("disableMobileToast","true");
		String groupId = feedItem.getAdvGroupId();
		
		if(!TextUtils.isEmpty(groupId))
		{
			playerWrapper.setParam("tvkAdvGroupId", groupId);
		}
		
		// Sniff time is sent only together with a CDN URL.
		if(!TextUtils.isEmpty(feedItem.getCdnUrl()))
		{
			playerWrapper.setParam("videoCdnUrl", feedItem.getCdnUrl());
			playerWrapper.setParam("videoSniffTime", String.valueOf(feedItem.getSniffTime()));
		}
				
	}
    
    protected void startPlaying()
    {
    	if(playerWrapper != null && feedItem != null)
    	{
    		playerWrapper.play();
    		
    	}
    }

	/**
	 * The feed item is cleared and the flag set first, so callbacks arriving during teardown do
	 * nothing. The holder detaches before playerWrapper is nulled, because detach reads
	 * getCurrentPosition, which needs the wrapper; otherwise it would save -1.
	 */
	public void destroy() {		
		
		feedItem = null;		
		isDestroyed = true;
		
		if(holder != null)
		{
			holder.detach(this);
		}
		handler.sendEmptyMessage(100);
		playerWrapper = null;
	}

	public boolean isPrepared() {
		return playerWrapper != null;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public boolean isPaused() {
		return loadedFlag;
	}

	public int getPlayMode() {

		return attachTarget;
	}
	
	public int getCurrentPosition()
	{
		// -1 when no wrapper exists, matching the holder's default.
		return playerWrapper != null ? playerWrapper.getCurrentPosition() : -1;
	}
		

	public void release()
	{		
		if(videoPlayer != null)
		{
			videoPlayer.release();
		}
		// Closes a span still open at release, e.g. 45000 ms so far plus 5000 open gives 50000; a
		// -1 total (already reported) is left as is.
		if(playStartTime != 0 && totalPlayTime >= 0)
		{
			totalPlayTime += (int)(System.currentTimeMillis() - playStartTime);
		}
		playStartTime = 0;
		
		reportSeeTime();
	}

	public int getPlayerPosition() {
		
		return playerWrapper == null ? 0 : playerWrapper.getPlayPosition();
	}

	public int getPlayerDuration() {		
		return playerWrapper == null ? 0 : playerWrapper.getDuration();
	}
	
	public void setFullscreenAllowed(boolean isAllowed)
	{
		fullscreenAllowed = isAllowed;
	}

	public void setKeepAudio(boolean keepAudio) {
		this.keepAudio = keepAudio;
	}

	public boolean isStarted() {		
		return started;
	}

	/**
	 * True after a pause when the video has neither shown nor buffered.
	 */
	public boolean isWaitingPlay() {
		return !isShowing && !hasBuffered && loadedFlag;
	}

	public boolean isPlaying() {		
		return videoPlayer == null ? false : videoPlayer.isVideoPlaying();
	}

	public void pause() {
		visible = false;
		if(playerWrapper != null) playerWrapper.pause();
	}

	public void resume() {
		visible = true;
    	if(playerWrapper != null) playerWrapper.resume();		
	}
	
	public boolean isInFullScreen()
	{
		return videoPlayer != null ? videoPlayer.isFullScreen() : false;
	}
	/**
	 * Reports only with tracking info and a non-negative total. "et" is reportedPosition when it
	 * is positive and below the total, else the total: total 45000 with reported 30000 gives
	 * 30000, with reported 0 gives 45000. The JSON is URL-encoded and appended to each URL under
	 * key 14.
	 */
	private void reportSeeTime()
    {
        LogUtils.d("H5FeedsVideoPlayer", "reportSeeTime() called mTotalPlayTime = " + totalPlayTime + " , mHasPlayCompleteOnceTime = " + hasCompletedOnce);

        if(adInfo != null && adInfo.trackInfo != null && totalPlayTime >= 0)
        {
            String reportParam = String.format("{\"bt\":\"0\",\"bf\":\"1\",\"et\":\"%d\",\"ef\":\"%d\"}",
                    (totalPlayTime > reportedPosition && reportedPosition > 0) ? reportedPosition : totalPlayTime,
                    hasCompletedOnce ? 1 : 0);
            try {
                reportParam = URLEncoder.encode(reportParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            List<String> urlList = adInfo.trackInfo.get(14);

            if (urlList != null) {
                for (String url : urlList) {

                    url = url + "&video=" + reportParam;
                    ReportUtils.asyncReportAdvWithUrl(url);
                }
            }
            
            totalPlayTime = -1; //只播放上报一次
        }

    }
}
