/*
 * Keeps a process-wide registry of H5VideoPlayer instances and sends app, screen, keyguard, phone,
 * network, audio-focus and activity events to each one. createVideoPlayer adds players to the
 * list, or rebinds a matching reusable one, and destroyVideoPlayer removes them. The player-list
 * methods mostly synchronize on the singleton, while the lazily built WonderCacheManager has its
 * own lock. setContext must run before anything that needs the application context or the host,
 * and setVideoHost then runs init to register for broadcasts. Settings, frame grabbing and
 * preloading are passed on to other singletons through string-keyed Bundle calls.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.common.utils.IntentUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoHost;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.media.GetVideoFrame;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.music.ReaderMusicPlayer;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;

import dalvik.system.DexClassLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the receiver observer, which init registers, and as the audio-focus listener, which
 * requestAudioFocus registers, so broadcasts and focus changes come in through the callbacks
 * below.
 */
public class VideoManager implements IQbVideoManager, VideoReceiverObserver, AudioManager.OnAudioFocusChangeListener
{
    public static final String VIDEO_PID = "video_pid";
    /**
     * The message code that mHandler handles; putSettingValues sends it with a delay when a
     * nonzero app state is reported.
     */
    static final int MSG_CHECK_APP_STATE = 1;
    public static final String PLAYER_REQUEST_ACTIVE_ACTION = "player_request_active_action";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static VideoManager sInstance = null;
	
    /**
     * Holds players added by createVideoPlayer until destroyVideoPlayer removes them. Loops that
     * close, exit or notify players iterate over a copy, so the list can change during those calls
     * without breaking the loop.
     */
    private ArrayList<H5VideoPlayer> mPlayers = new ArrayList<H5VideoPlayer>();
    
    private static final String TAG = "VideoManager";
    
    /**
     * Null until setContext runs; getApplicationContext dereferences it, so calling
     * context-dependent methods earlier throws a NullPointerException.
     */
    private Context mAppContext = null;
    /**
     * Built on demand by getWonderCacheManager and set back to null by shutdown; it is read and
     * written under mCacheMgrLock rather than the instance monitor.
     */
    private WonderCacheManager wonderCacheMgrPlugin = null;
    private Object mCacheMgrLock = new Object();
    /**
     * setContext replaces this with a fresh VideoHost, and setVideoHost replaces it only with a
     * non-null argument.
     */
    private VideoHost mVideoHost = null;

	/**
	 * Created once by preloadVideoData when the factory's dex loader is available; while creation
	 * fails it stays null and is tried again on the next call.
	 */
	private IMediaPlayerInter mTVKPreloader = null;

    /**
     * Set from KeyguardManager by setKeyguardStatus and forced true by onScreenOff; onResume does
     * not resume players while it is true.
     */
    private boolean mIsKeyGardShowing;
    /**
     * The last "appState" reported through putSettingValues; a nonzero value arms the delayed
     * check, and the handler acts only if it is still nonzero when the message fires.
     */
    private int mAppState;

	private VideoManager()
	{
	}
	
    /**
     * Runs from mHandler about five minutes after a nonzero app state was reported. Players in
     * screen mode 103 and players still playing are skipped; every other player gets
     * onAppBackGroundExpired.
     */
    private synchronized void onAppBackGroundExpired()
    {
        for (H5VideoPlayer player : mPlayers)
        {
            if (player.getScreenMode() == 103)
            {
                continue;
            }
            else if (player.isPlaying())
            {
                continue;
            }
            player.onAppBackGroundExpired();
        }
    }

	/**
	 * Called by OnTrimMemoryListener when the trim level is above TRIM_MEMORY_UI_HIDDEN.
	 */
	public synchronized void onTrimMemory() {
		for (H5VideoPlayer player : mPlayers)
		{
		}
	}
	
    /**
     * createVideoPlayer enables this receiver when the list reaches one player, and
     * putSettingValues enables or disables it as the app state changes.
     */
    public VideoReceiverManager getBroadcastReceiverManager()
    {
    	return VideoReceiverManager.getInstance();
    }
	
	
	public static VideoManager getInstance() 
	{
		if (sInstance == null)
			sInstance = new VideoManager();
		return sInstance;
	}

	/**
	 * Does nothing unless the network is Wi-Fi. It prepares the player so session even when the
	 * bundle is null. A non-empty "url" that starts with "h5tenvideo" goes to the
	 * QBTVKPlayerFactory preloader, and any other URL goes to PreloadManager.
	 */
	public void preloadVideoData(Bundle bundle) {
        LogUtils.d(TAG, "VM::preloadVideoData enter !!!");
        
        if (VideoNetworkStatus.getInstance().isWifiMode() == false) {
        	return;
        }
        WonderPlayerSoSession.getInstance(mAppContext).prepareSoSessionIfNeed(null, false);

        if (bundle != null) {
            String url = bundle.getString("url");
			boolean preload = bundle.getBoolean("load", false);
        	
        	if (TextUtils.isEmpty(url) == false) {
        		if (url.startsWith("h5tenvideo")) {
                    LogUtils.d(TAG, "VM::TVKMediaPlayerWrapper enter !!!");
                    try {
                    	// The preloader is built only when the factory's dex loader is non-null.
                    	if (mTVKPreloader == null) {
                    		 DexClassLoader classloader = QBTVKPlayerFactory.getInstance().getDexLoader();
                             if (classloader != null) {
                            	 mTVKPreloader = (IMediaPlayerInter) QBTVKPlayerFactory.getInstance().createPreloader();
                             }
                    	}

                        if (mTVKPreloader != null) {
							Bundle netInfo = new Bundle();
							// The host fills netInfo through "getNetInfo", and that is sent with
							// code 204 before the request. The "load" flag then picks the code:
							// true sends 201 and false or missing sends 203, each with the
							// caller's bundle.
							VideoManager.getInstance().getVideoHost().callHostFunction("getNetInfo", netInfo);
							mTVKPreloader.misCallMothed(204, netInfo);
                            LogUtils.d(TAG, "VM::TVKMediaPlayerWrapper misCallMothed !!!");
                            if (preload) {
								mTVKPreloader.misCallMothed(201, bundle);
							} else {
								mTVKPreloader.misCallMothed(203, bundle);
							}
                        }
                    } catch (Throwable e) {
                        LogUtils.d(TAG, String.valueOf(e));
                    }

                    LogUtils.d(TAG, "VM::TVKMediaPlayerWrapper leave !!!");
        		} else {
					PreloadManager.getInstance().preloadVideo(url, null);
        		}
        	}
        }
    }
	/**
	 * Returns AudioManager's result, or -1 if the service call threw. Passing this as the listener
	 * routes later focus changes to onAudioFocusChange; destroyVideoPlayer abandons focus once the
	 * last player is gone.
	 */
	public int requestAudioFocus()
	{
		int result = -1;
		try {
			AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * True only when the screen is on and the cached keyguard flag is false; it reads
	 * mIsKeyGardShowing and does not query KeyguardManager. If anything throws, it returns true.
	 */
	public boolean isActivityActived()
	{
		try {
			boolean isKeguardShowing = isKeguardShowing();
			PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
			boolean screenOn = pm.isScreenOn();
			LogUtils.d(TAG, "isActivityActived screenOn= " + screenOn +",isKeguardShowing = " + isKeguardShowing);
			boolean ret = screenOn
					&& !isKeguardShowing;
			LogUtils.d(TAG, "isActivityActived = " + ret);
			return ret;
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * Returns false for a null or empty process list; otherwise true at the first process with
	 * foreground importance whose name contains the package name.
	 */
	private boolean isTopActivity()
	{
		boolean isTopActivity = false;
		Context context = getApplicationContext();
		List<ActivityManager.RunningAppProcessInfo> appProcess = IntentUtils
				.getRunningAppProcess(context);
		if (appProcess == null || appProcess.size() == 0) {
			return isTopActivity;
		}
		for (ActivityManager.RunningAppProcessInfo process : appProcess) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (process.processName != null
						&& process.processName.contains(context.getPackageName())) {
					isTopActivity = true;
					break;
				}
			}
		}
		return isTopActivity;
	}
	/**
	 * Other players are deactivated before the given one is activated. The cast means a non-null
	 * argument must be an H5VideoPlayer, or a ClassCastException is thrown.
	 */
	public void requestActive(IH5VideoPlayer player)
	{
	    /*通知所有播放器，要求自己去暂停*/
		LogUtils.d("H5VideoPlayer", "requestActive");
	    deActivePlayers(player);
	    if (player != null )
	    {
			((H5VideoPlayer) player).activePlayer();
		}
	}
	/**
	 * With a null exclude, each player in the copy triggers destroyLitePlayers and is then
	 * deactivated. With a non-null exclude, each other player is deactivated and exits play, and
	 * its preload is stopped if its preload URL differs from exclude's video URL. For example, if
	 * exclude plays URL A, a player preloading A keeps its preload and one preloading B stops.
	 */
	public synchronized void deActivePlayers(IH5VideoPlayer exclude)
	{
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for( H5VideoPlayer p : temps)
		{
			if (p != exclude) {
				if (exclude == null) {
					destroyLitePlayers();
					p.deActivePlayer();
				} else {
					p.deActivePlayer();
					p.doExitPlay(false);
					if ((p.getPreloadUrl() != null)
							&& (!p.getPreloadUrl().equals(exclude.getVideoUrl())))
						p.stopPreloadVideo();
				}
			}
		}
	}

	/**
	 * Returns null in two cases without alert-window permission: a crossed player, or screen mode
	 * 103 when the host type is 2. Otherwise it fills in defaults, adjusts feature flags for the
	 * environment type, reuses a matching player if asked, and registers a new one. A null context
	 * falls back to the application context.
	 */
	public synchronized IH5VideoPlayer createVideoPlayer(Context context, VideoProxyDefault proxy, H5VideoInfo info, 
			FeatureSupport featureSpt, PlayerEnv playerEnv)
	{
		LogUtils.d(TAG, "createVideoPlayer 1.." );
        boolean isCrossed = false;
        if (info != null) {
            // A missing "isCrossed" key counts as false.
            isCrossed = info.mExtraData.containsKey("isCrossed") && info.mExtraData.getBoolean("isCrossed");
        }
        if (context == null) {
            context = mAppContext;
        }
        if (isCrossed && !DeviceUtils.isAlertWindowOpen(mAppContext)) {
            return null;
        }
		if (featureSpt == null) {
			featureSpt = new FeatureSupport();
		}
        if (playerEnv == null) {
            // The default environment reports type 0, so neither the type 3 nor the type 5 flag
            // adjustment applies to it.
            playerEnv = new PlayerEnv(context) {
                @Override
                public int getPlayerEnvType() {
                    return 0;
                }
            };
        }
        // For environment type 3, flag 256 is removed when VideoSettingManager's canLiteWndInSdk
        // returns false.
        if (playerEnv.getPlayerEnvType() == 3 && !VideoSettingManager.getInstance().canLiteWndInSdk()) {
            featureSpt.clearFeatrueFlag(256L);
        }
        // Flag 65536 is added for every player before the type 5 check, so type 5 ends without it;
        // type 5 also drops flag 256 when there is no alert-window permission.
        featureSpt.addFeatureFlag(65536L);
		if (playerEnv.getPlayerEnvType() == 5) {
			if (!DeviceUtils.isAlertWindowOpen(mAppContext)) {
				featureSpt.clearFeatrueFlag(256L);
			}
			featureSpt.clearFeatrueFlag(65536L);
		}

		if (info != null && (info.mScreenMode == 103) 
			&& (getVideoHostType() == 2)

			// 小窗口
			&& (DeviceUtils.isAlertWindowOpen(getApplicationContext()) == false)) {
			// 没有权限不让使用小窗口
        	return null;
        }


		H5VideoPlayer p = null;
		LogUtils.d(TAG, "createVideoPlayer 2.." );
		boolean isReused = false;
		// Reuse happens only when "reusePlayer" is true, and the search runs from the newest
		// player to the oldest. A match needs canReuse, an equal video URL and an equal "reuseId";
		// TextUtils.equals treats two nulls as equal.
		if (info != null && info.mExtraData.getBoolean("reusePlayer", false)) {
			for (int i = mPlayers.size() - 1; i >=0; i--) {
				p = mPlayers.get(i);
				if (p.canReuse() && TextUtils.equals(p.getVideoUrl(), info.mVideoUrl) &&
						TextUtils.equals(info.mExtraData.getString("reuseId"), p.getReuseId())) {
					isReused = true;
					break;
				}
				// p is reset after each miss, so after the loop it is non-null only for a match.
				p = null;
			}
			if (isReused) {
				// The reused player is bound to the new client and context instead of being
				// rebuilt, and it stays in the list without being added a second time.
				p.replacePlayerClient(context, proxy, info, playerEnv, featureSpt);
			}
		}
		if (p == null) {
			p = new H5VideoPlayer(context, proxy, playerEnv, featureSpt);
		}
		LogUtils.d(TAG, "createVideoPlayer 3.." );
		LogUtils.d(TAG, "createVideoPlayer playerReused = " + isReused + ", mPlayers.count = " + mPlayers.size());
		if (!isReused) {
			mPlayers.add(p);
		}
		// The receiver is enabled when the list holds exactly one player, which includes the case
		// where a reused player is the only entry.
		if (mPlayers.size() == 1) {
			getBroadcastReceiverManager().enableReceiver();
		}
		return p;
	}

	// 仅仅为了初始化第一个wonder播放器，不放入播放器列表，也无需销毁
	public void preloadVideoPlayer() {
		LogUtils.d(TAG, "preloadVideoPlayer start" );
        try {
            // Any Throwable from construction is logged and swallowed.
            new H5VideoPlayer(mAppContext);
        } catch (Throwable th) {
            LogUtils.d(TAG, "preloadVideoPlayer Throwable = " + th);
        }
        LogUtils.d(TAG, "preloadVideoPlayer end" );		
	}

	/**
	 * Each call returns a new music player, and it is not tracked in mPlayers.
	 */
	public synchronized IMusicPlayer createMusicPlayer(Context context)
	{
		return ReaderMusicPlayer.newInstance(context);
	}
	
	/**
	 * When the last player is removed, the concurrency manager is deactivated and audio focus is
	 * abandoned, and failures from AudioManager are ignored. The host is told the new count on
	 * every call, including when the player was not in the list.
	 */
	public synchronized void destroyVideoPlayer(IH5VideoPlayer player)
	{
	    mPlayers.remove(player);
		if (mPlayers.size() == 0) {
            VideoConcurrentMgr.getIntance().deActive();
            try {
                AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(this);
            } catch (Exception e) {
            }
        }
        getVideoHost().onPlayerCountChanged(mPlayers.size());
	}
	
	/**
	 * Reads the live keyguard state; onScreenOn, onBroadcastReceiverStopped and the
	 * ACTION_USER_PRESENT broadcast call this to refresh the cached flag.
	 */
	public void setKeyguardStatus()
	{
		KeyguardManager km = (KeyguardManager) getApplicationContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		mIsKeyGardShowing = km.inKeyguardRestrictedInputMode();
		LogUtils.d(TAG, "setKeyguardStatus = " + mIsKeyGardShowing);
	}

	/**
	 * The activity is passed on, but resumePlayers ignores it and calls autoPlayIfNeed on every
	 * player.
	 */
	public void onResume(Activity activity)
	{
		LogUtils.d(TAG, "onResume activity= " + activity +",hidden = " + mIsKeyGardShowing);
		if (!mIsKeyGardShowing) {
			resumePlayers(activity, true);
		}
	}
	
	public synchronized void onPause(Activity activity)
	{		
		for (H5VideoPlayer player : mPlayers) {
		    if (player != null)
		        player.onActivityPause(activity);
		}
	}
	
	/**
	 * The flag is set without asking KeyguardManager, so onResume cannot resume playback until a
	 * screen-on or user-present event re-reads the real state.
	 */
	public synchronized void onScreenOff()
	{
		mIsKeyGardShowing = true;
        for (H5VideoPlayer player : mPlayers) {
            if (player != null)
                player.onScreenOff();
        }
        
	}
	
	/**
	 * An exception from one player ends the loop, so the players after it are not told the screen
	 * is on.
	 */
	public synchronized void onScreenOn()
	{
		setKeyguardStatus();
		try {
			for (H5VideoPlayer player : mPlayers) {
				if (player != null) {
					player.onScreenOn();
				}
			}
		} catch(Exception e) {
		}
		
	}

	public synchronized void releasePlayerWhenBarCodeStart() {
		for (H5VideoPlayer player : mPlayers) {
		    if (player != null)
				player.release(false);
		}
	}
	/**
	 * Handles only players whose view is in the window manager and in full screen. VR players exit
	 * play with true. Others switch to screen mode 103 when alert-window permission is granted,
	 * and otherwise exit play with false.
	 */
	public synchronized void exitFullScreenPlayers(byte status) {

		ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(
				mPlayers);
		for (H5VideoPlayer player : copyPlayers) {
			if (player != null) {
				if (player.isVideoViewInWm() && player.isFullScreen()) {
					if (player.isVRMode()) {
						player.doExitPlay(true);
						continue;
                    }
                    if (DeviceUtils.isAlertWindowOpen(mAppContext)) {
						player.switchScreen(103);	
                    } else {
                        player.doExitPlay(false);
					}
				}
			}
		}
	}

    /**
     * Closes only the players that report curActivity as their video activity.
     */
    public synchronized void doOnActivityDestroy(Activity curActivity)
    {
        ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(mPlayers);
        for (H5VideoPlayer player : copyPlayers) {
            if (player.isVideoActivity(curActivity)) {
				player.doUserCloseAction(false);
            }
        }
    }

	public synchronized boolean isVideoInFullScreen() {
		for (H5VideoPlayer player : mPlayers) {
		    if (player != null)
		    {
		    	if(player.isFullScreen())
		    	{
		    		return true;
		    	}
		    }
		}
		
		return false;
	}
	
	/**
	 * Runs the user close action on every player, using a copy so closing cannot disturb the
	 * iteration.
	 */
	public synchronized void destroyPlayers()
	{
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
        for( H5VideoPlayer p : temps)
        {
            if (p != null )
            {
                	p.doUserCloseAction(false);
            }
        }
	}

	/**
	 * Looks only at non-released Wonder players with the same URL. It returns the first active
	 * match, otherwise the last inactive match, otherwise null. For example, if the list holds
	 * inactive P1 (url X) and then active P2 (url X), it returns P2.
	 */
	@Override
	public synchronized H5VideoPlayer getActiveVideoPlayer(String url) {
		LogUtils.d(TAG, "VideoDownloadTask task.url = " + url);
		H5VideoPlayer  litePlayer = null;
	    for(H5VideoPlayer player : mPlayers)
        {
            if (player != null && player.isWonderPlayer() && !player.isReleased())
            {
                if (TextUtils.equals(player.mVideoUrl, url)) {
                	LogUtils.d(TAG, "getActiveVideoPlayerByUrl return player url = " + player.mVideoUrl);
                	if (player.mIsActive) {
                    	return player;
                	} else {
                		litePlayer = player;
                	}
                }
            }
        }
	    return litePlayer;
	}
	/**
	 * Returns the first active player in list order, or null.
	 */
	public synchronized H5VideoPlayer getCurrentPlayer() {
		for(H5VideoPlayer player : mPlayers) {
			if (player != null && player.mIsActive)
			{
				return player;
			}
		}
		return null;
	}

	/**
	 * Unlike getActiveVideoPlayer, this returns the first matching player whether it is active or
	 * not.
	 */
	public synchronized H5VideoPlayer getNotReleasedVideoPlayer(String url) {
		LogUtils.d(TAG, "VideoDownloadTask task.url = " + url);
		for(H5VideoPlayer player : mPlayers)
		{
			if (player != null && player.isWonderPlayer() && !player.isReleased())
			{
				if (TextUtils.equals(player.mVideoUrl, url)) {
					LogUtils.d(TAG, "getActiveVideoPlayerByUrl return player url = " + player.mVideoUrl);
					return player;
				}
			}
		}
		return null;
	}

	/**
	 * The result is a new list, so callers may change it without affecting mPlayers.
	 */
	public synchronized ArrayList<IMTTVideoPlayer> getActiveVideoPlayerList() {
		LogUtils.d(TAG, "getAllActiveVideoPlayer in ");
		ArrayList<IMTTVideoPlayer> mPlayersList = new ArrayList<IMTTVideoPlayer>();
		for(H5VideoPlayer player : mPlayers)
		{
			if (player != null && player.isWonderPlayer() && !player.isReleased())
			{
				mPlayersList.add(player);
			}
		}
		return mPlayersList;
	}

	/**
	 * Returns the video URL of the first active player that is not in screen mode 103 and whose
	 * web URL equals curTabUrl, or null if there is none.
	 */
	public synchronized String getCurrentVideoUrl(String curTabUrl) {
		for (H5VideoPlayer player : mPlayers) {
			if (player != null && player.mIsActive && player.getScreenMode() != 103) {
			    String tabUrl = player.getWebUrl();
			    if (TextUtils.equals(tabUrl, curTabUrl)) {
					return player.mVideoUrl;
				}
			}
		}
		return null;
	}

	public synchronized ArrayList<IMTTVideoPlayer> getVideoPlayerList() {
		ArrayList<IMTTVideoPlayer> playersList = new ArrayList<IMTTVideoPlayer>();
		for(IMTTVideoPlayer player : mPlayers)
		{
			if (player != null) {
				playersList.add(player);
			}

		}
		return playersList;
	}

	/**
	 * Both arguments are ignored; every player is asked to auto-play if it needs to.
	 */
	private synchronized void resumePlayers(Context context,
			boolean isActivityForground) {
		ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(mPlayers);
	    for (H5VideoPlayer player : copyPlayers) {
            if (player != null) {
		    	player.autoPlayIfNeed();
            }
	    }
	}
	
	public synchronized void onApplicationStop()
    {
        for(H5VideoPlayer player : mPlayers)
        {
            if (player != null) 
                player.onApplicationStop();
        }
    }
	
	private synchronized void saveVideoStatData()
	{
		for(H5VideoPlayer player : mPlayers)
		{
			if (player != null) 
			{
				player.saveVideoStatData(false);
			}
		}
	}
	
	/**
	 * Saves player stats under the instance lock first, then shuts down the cache manager under
	 * its own lock. Clearing the field means the next getWonderCacheManager call builds a new one.
	 */
	public void shutdown()
	{
		saveVideoStatData();
		synchronized(mCacheMgrLock) {
			if (wonderCacheMgrPlugin != null) {
				wonderCacheMgrPlugin.shutdown();
				wonderCacheMgrPlugin = null;
			}
		}
	}
	
	/**
	 * Called when the phone state broadcast reports any state other than idle.
	 */
	protected synchronized void onCallRingPause()
	{
	    for(H5VideoPlayer player : mPlayers)
        {
            if (player != null)              
                player.onCallRingPause();
        }
	}

	public synchronized boolean hasPlayerActive() {
		for(H5VideoPlayer player : mPlayers)
		{
		    if (player.isVideoPlaying())
		        return true;
		}
		return false;
	}

	/**
	 * When the receiver stops, the keyguard flag is refreshed from the system.
	 */
	@Override
	public void onBroadcastReceiverStopped() {
		setKeyguardStatus();
	}

	/**
	 * USER_PRESENT refreshes the keyguard flag and resumes players. Screen off and screen on go to
	 * their handlers, and a phone-state change pauses players unless the call state is idle. Null
	 * intents and other actions are ignored.
	 */
	@Override
	public void onBroadcastReceived(Intent intent) {
		if (intent != null) {
			if (TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
				setKeyguardStatus();
				resumePlayers(null, false);
			} else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
				LogUtils.d(TAG, "ACTION_SCREEN_OFF");
				onScreenOff();
			} else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
				LogUtils.d(TAG, "ACTION_SCREEN_ON");
				onScreenOn();
			} else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				LogUtils.d(TAG, "[onReceive] getAction:" + intent.getAction());
		   		TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		   		int callState = telephonyManager.getCallState();
		   		LogUtils.d(TAG, "[onReceive] callState:" + callState);
		   		// Ringing and off-hook both pass this test.
		   		if (callState != TelephonyManager.CALL_STATE_IDLE) {
		   		    onCallRingPause();
		   		}
			}
		}
	}
	
	public boolean isKeguardShowing()
	{
	    return mIsKeyGardShowing;
	}

	synchronized void doNetWorkChanged() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for( H5VideoPlayer p : temps) {
			p.onNetWorkChanged();
		}
	}

	/**
	 * True when any active player reports proxy type 2.
	 */
	public synchronized boolean isMttproxyActive()
	{
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for( H5VideoPlayer p : temps)
		{
			if (p.getProxyType() == 2 &&
					p.mIsActive) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Only players in screen mode 103 are paused, each with argument 1.
	 */
	public synchronized void pauseLiteWndVideo() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for( H5VideoPlayer p : temps)
		{
			if (p.getScreenMode() == 103) {
				p.dispatchPause(1);
		    }
		}
	}
    public synchronized void onChaseVideoChanged(String videoId) {
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
        for( H5VideoPlayer p : temps)
        {
            p.onChaseVideoChanged(videoId);
        }
    }

	/**
	 * Runs the user close action on every player in screen mode 103; deActivePlayers calls this
	 * when no player is excluded.
	 */
	public synchronized void destroyLitePlayers() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for( H5VideoPlayer p : temps) {
			if (p.getScreenMode() == 103) {
				p.doUserCloseAction(false);
			}
		}
	}

	/**
	 * The confirmation time is stored in VideoSettingManager, so it persists wherever that manager
	 * stores it.
	 */
	private long getCheck2g3gConfirmTime()
	{
        return VideoSettingManager.getInstance().getVideo2g3gConfirmTime();
    }

	public void setCheck2g3gConfirmTime(long time)
	{
		VideoSettingManager.getInstance().setVideo2g3gConfirmTime(time);
	}
	
	/**
	 * Storing 0 makes is2g3gConfirmExpired true, because now minus 0 is far above twelve hours.
	 */
	public void clearCheck2g3gConfirmTime()
	{
		VideoSettingManager.getInstance().setVideo2g3gConfirmTime(0);
	}

	public boolean isVideoPreloadOpen() {
		return VideoSettingManager.getInstance().isVideoPreloadOpen();
	}
	
	public int getVideoMaxBuffSize() {
		return VideoSettingManager.getInstance().getVideoMaxBuffSize();
	}
	
	public int getVideoMinBuffSize() {
		return VideoSettingManager.getInstance().getVideoMinBuffSize();
	}
	
	/**
	 * 43,200,000 ms is 12 hours. If the time was set at T, this stays false until more than
	 * 43,200,000 ms have passed, and at exactly T + 43,200,000 it is still false.
	 */
	public boolean is2g3gConfirmExpired()
	{
        long now = System.currentTimeMillis();
        // 12 hours
        return ((now - getCheck2g3gConfirmTime()) > 43200000L);
	}

	/**
	 * A null host keeps the current one, but init runs on every call either way.
	 */
	public void setVideoHost(VideoHost videoHost)
	{
		if (videoHost!=null)
		{
			mVideoHost = videoHost; 
		}
        init();
	}

    /**
     * Registers as a receiver observer and creates the H5VideoDataManager singleton. On Wi-Fi
     * only, it also prepares the player so session and asks QBTVKPlayerFactory to create a player.
     */
    private void init()
    {
        VideoReceiverManager.getInstance().addObserver(this);
        H5VideoDataManager.getInstance();
		if (VideoNetworkStatus.getInstance().isWifiMode()) {
            WonderPlayerSoSession.getInstance(ContextHolder.getAppContext()).prepareSoWithLoading(false);
            QBTVKPlayerFactory.getInstance().reqCreatePlayer(null);
        }
    }
	/**
	 * With a null entity, data is returned unchanged, possibly null. Otherwise data is created if
	 * null and gets the web URL and title. Drama types 3 and 4 set mFromWhere to 2, types 1 and 2
	 * set it to 1, and any other type leaves mFromWhere as it was.
	 */
	public static  H5VideoInfo  initH5VideoFromEpisodeInfo(H5VideoEpisodeInfo entity, H5VideoInfo data)
	{
        if (entity != null) {
            if (data == null) {
                data = new H5VideoInfo();
            }
            data.mWebUrl = entity.mWebUrl;
            data.mWebTitle = entity.mTitle;
            if (entity.mDramaType == 4 || entity.mDramaType == 3) {
                data.mFromWhere = 2;
            }
            if (entity.mDramaType == 1 || entity.mDramaType == 2) {
                data.mFromWhere = 1;
            }
        }
		return data;
	}
	public VideoHost getVideoHost()
	{
		return mVideoHost;
	}

	public WakeLockManager getWakeLockManager() {
		return WakeLockManager.getInstance(mAppContext);
	}

	/**
	 * Always replaces the host with a new VideoHost, which discards any host set earlier, so call
	 * this before setVideoHost. The trim-memory listener registers only on the first call.
	 */
	public void setContext(Context context)
	{
	    mAppContext = context.getApplicationContext();
        mVideoHost = new VideoHost(mAppContext);
		OnTrimMemoryListener.init(mAppContext);
	}

	/**
	 * Throws a NullPointerException if setContext has not run yet.
	 */
	public Context getApplicationContext()
	{
        return mAppContext.getApplicationContext();
	}
	
	public H5VideoDataManager getH5VideoDataManager()
	{
	    return H5VideoDataManager.getInstance();
	}

	public void onScreenChange(boolean isLandScreen, boolean isInMultiWindow) {
		doOnScreenChange(isLandScreen, isInMultiWindow);
    }

    private synchronized void doOnScreenChange(boolean isLandScreen, boolean isInMultiWindow)
    {
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
        for( H5VideoPlayer p : temps)
        {
            p.onScreenChange(isLandScreen, isInMultiWindow);
        }
    }

	/**
	 * Returns 0 if the display lookup throws.
	 */
	public int getWidth() {
		try {
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getWidth();
		} catch(Throwable e) {
		}
		return 0;
	}
	
	/**
	 * Returns 0 if the display lookup throws.
	 */
	public int getHeight() {
		try {
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getHeight();
		} catch(Throwable e) {
		}
		return 0;
	}

	public IVideoDataManager getDataManager() {
		return getH5VideoDataManager();
	}

	public Bitmap getFrameAtTime(String path, int timeUs) throws IOException,
			IllegalArgumentException, SecurityException,
			IllegalStateException {
		return GetVideoFrame.getFrameAtTime(mAppContext, path, timeUs, null);
	}

	public int guessVideoType(Bitmap frame, String urlInfo) {
		return GetVideoFrame.guessVideoType(mAppContext, frame, urlInfo);
	}

	/**
	 * Returns 0 when no video info could be read.
	 */
	public long getVideoTotalDuration(String videoUrl) {
		GetVideoFrame.GetVideoInfo ret = GetVideoFrame.getVideoTotalDuration(mAppContext, videoUrl);
		return ret != null ? ret.mDuration : 0;
	}

	public IWonderCacheTaskMgr getWonderCacheMgr() {
        return getWonderCacheManager();
	}

	/**
	 * Returns the existing manager or builds one under mCacheMgrLock, so concurrent callers get
	 * the same instance.
	 */
	public WonderCacheManager getWonderCacheManager() {
		synchronized (mCacheMgrLock) {
			if (wonderCacheMgrPlugin != null) {
				return wonderCacheMgrPlugin;
			}
			if (wonderCacheMgrPlugin == null) {
				wonderCacheMgrPlugin = new WonderCacheManager();
			}
			return wonderCacheMgrPlugin;
		}
    }
	/**
	 * Reports whether a manager exists without creating one.
	 */
	public boolean isWonderCacheMgrExists() {
		return wonderCacheMgrPlugin != null;
	}

	public int getVideoHostType() {
		return getVideoHost().getVideoHostType();
	}

	/**
	 * Host types 1 and 5 count as this host; type 5 also counts in isTmsVideoHost.
	 */
	public boolean isQbHost() {
		int type = VideoManager.getInstance().getVideoHostType();
		return type == 1 || type == 5;
	}

    /**
     * Asks the first active player for the value, and returns an empty string when no player is
     * active.
     */
    public String getWonderValue(int type) {
		H5VideoPlayer player = VideoManager.getInstance().getCurrentPlayer();
		return player != null ? player.getValue(type) : "";
	}

    /**
     * A null bundle or an empty mid is ignored, and so is any unknown mid. For "notifyAppState", a
     * missing "appState" key reads as 0. With 0, the receiver is enabled if any players exist and
     * a pending check is cancelled. With any other value, a check is scheduled unless a screen
     * mode 103 player exists, and the receiver is disabled when there are no players.
     */
    public void putSettingValues(String mid, Bundle values) {
        if (values != null && !TextUtils.isEmpty(mid)) {
            if ("set2g3gConfirmExpireTime".equals(mid)) {
                long value = values.getLong("value", 0L);
                setCheck2g3gConfirmTime(value);
            } else if ("setVideoBarrageSwitch".equals(mid)) {
				int value = values.getInt("mode", 0);
				VideoSettingManager.getInstance().setVideoQbDanmuconfig(value);
            } else if ("notifyAppState".equals(mid)) {
                mAppState = values.getInt("appState");
                if (mAppState == 0) {
					if (VideoManager.getInstance().getVideoPlayerList().size() > 0) {
						VideoReceiverManager.getInstance().enableReceiver();
					}
					mHandler.removeMessages(MSG_CHECK_APP_STATE);
                } else {
					if (!hasLitePlayer()) {
						// Removing before sending keeps at most one check pending, so a repeated
						// nonzero report restarts the 300,000 ms (five minute) wait.
						mHandler.removeMessages(MSG_CHECK_APP_STATE);
						mHandler.sendEmptyMessageDelayed(MSG_CHECK_APP_STATE, 5 * 60 * 1000);
					}
					if (VideoManager.getInstance().getVideoPlayerList().size() <= 0) {
						VideoReceiverManager.getInstance().disableReceiver();
					}
                }
			} else if ("prepareWdpSo".equals(mid)) {
				WonderPlayerSoSession.getInstance(mAppContext).prepareSoSessionIfNeed(null, false);
            }
        }
    }

	/**
	 * True if any player is in screen mode 103; it reads a copy of the list.
	 */
	private boolean hasLitePlayer() {
		ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
		for( H5VideoPlayer p : temps)
		{
			if (p.getScreenMode() == 103) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Runs on the main looper. If state 0 is reported before the delay ends, the message is
	 * removed, and the mAppState test stops any late message from acting.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CHECK_APP_STATE:
                        if (mAppState != 0) {
							VideoManager.this.onAppBackGroundExpired();
                        }
                    break;
            }
        }
    };


	/**
	 * Resetting the confirmation time to 0 makes is2g3gConfirmExpired true afterwards.
	 */
	public void onAppExit() {
		setCheck2g3gConfirmTime(0);
        VideoConcurrentMgr.getIntance().deActive();
	}

	/**
	 * Registered once with the application context through the static init, and passes trim events
	 * to VideoManager.onTrimMemory.
	 */
	private static class OnTrimMemoryListener implements ComponentCallbacks2 {
		public static void init(Context context) {
			// Only the first call registers; later calls, even with another context, do nothing.
			if (sInstance == null)
				sInstance = new OnTrimMemoryListener(context.getApplicationContext());
		}
		private static OnTrimMemoryListener sInstance = null;
		private OnTrimMemoryListener(Context context) {
			// A failure to register is swallowed, and the instance stays set, so no later call
			// tries again.
			try {
				context.registerComponentCallbacks(this);
			} catch(Throwable e) {
			}

		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		}

		@Override
		public void onLowMemory() {
		}

		@Override
		public void onTrimMemory(int level) {
	    	// TRIM_MEMORY_UI_HIDDEN is 20, so TRIM_MEMORY_BACKGROUND (40) and higher are passed
	    	// on, while UI_HIDDEN itself and the running-state levels (5, 10, 15) are not.
	    	if (level > ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
		    	VideoManager.getInstance().onTrimMemory();
		}
		
	}

	/**
	 * Acts only when isVideoDanmuSettingOperation returns false. Host type 3 uses the SDK config
	 * and switch, and every other host type uses the Qb config and switch. A config of 0 turns the
	 * switch off, 1 turns it on, and any other value leaves it as it was.
	 */
	public void setDanmuMark() {
        if (getVideoHostType() == 3) {
			if(VideoSettingManager.getInstance().isVideoDanmuSettingOperation() == false){
				if (VideoSettingManager.getInstance().getDanmuconfigInSdk() == 0) {
					VideoSettingManager.getInstance().setVideoSdkDanmuSwitch(false);
				} else if (VideoSettingManager.getInstance().getDanmuconfigInSdk() == 1) {
					VideoSettingManager.getInstance().setVideoSdkDanmuSwitch(true);
				}
			}
		} else {
			if(VideoSettingManager.getInstance().isVideoDanmuSettingOperation()  == false){
				if (VideoSettingManager.getInstance().getVideoQbDanmuconfig() == 0) {
					VideoSettingManager.getInstance().setVideoDanmuSwitch(false);
				} else if (VideoSettingManager.getInstance().getVideoQbDanmuconfig() == 1) {
					VideoSettingManager.getInstance().setVideoDanmuSwitch(true);
				}
			}
		}
    }

    /**
     * Returns null for an empty or unknown mid; each known mid returns a new Bundle holding its
     * result under "value".
     */
    public Bundle getSettingValues(String mid) {
        Bundle ret = null;
        if (!TextUtils.isEmpty(mid)) {
            if ("getCheck2g3gConfirmTime".equals(mid)) {
                ret = new Bundle();
                ret.putLong("value", getCheck2g3gConfirmTime());
            } else if ("key_wdp_decode_type".equals(mid)) {
                ret = new Bundle();
                int type = VideoSettingManager.getInstance().getVideoCurWDPDecodeType();
                ret.putInt("value", type);
            } else if ("getCurrentBarrageStatus".equals(mid)) {
				ret = new Bundle();
				int status = VideoSettingManager.getInstance().getCurrentBarrageStatus();
				ret.putInt("value", status);
			} else if ("hasVideoHistory".equals(mid)) {
				ret = new Bundle();
				boolean status = getH5VideoDataManager().hasVideoHistory();
				ret.putBoolean("value", status);
			}
        }
        return ret;
    }

	/**
	 * Focus changes are always handled on the main thread; a call from another thread is posted to
	 * a new main-looper Handler.
	 */
	@Override
	public void onAudioFocusChange(final int focusChange) {
		LogUtils.d(TAG, "onAudioFocusChange focusChange = " + focusChange);
		if (checkThread()) {
			LogUtils.d(TAG, "onAudioFocusChange focusChange = " + "mainThread");
			doAudioFocusChange(focusChange);
		} else {
			LogUtils.d(TAG, "onAudioFocusChange focusChange = " + "subThread");
			Runnable run = new Runnable(){
	            public void run() {
	            	doAudioFocusChange(focusChange);
	            }
	        };
	        Handler handler = new Handler(Looper.getMainLooper());
	        handler.post(run); 
		}
	}
	/**
	 * GAIN resumes players. LOSS, LOSS_TRANSIENT and GAIN_TRANSIENT_EXCLUSIVE are all handled as a
	 * loss, and any other value, such as LOSS_TRANSIENT_CAN_DUCK, is ignored.
	 */
	public void doAudioFocusChange(int focusChange) {
		LogUtils.d(TAG, "doAudioFocusChange focusChange = " + focusChange);
		switch (focusChange) { 
        case AudioManager.AUDIOFOCUS_GAIN: //获得焦点 
            onAudioFocusGain();
            break; 
            
        case AudioManager.AUDIOFOCUS_LOSS: //失去焦点 
        	onAudioFocusLost();
            break; 
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: //暂时失去焦点 
        	onAudioFocusLost();
            break; 
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
        	onAudioFocusLost();
            break; 
        default:
		}
	}
    protected synchronized void onAudioFocusGain() {
    	for (H5VideoPlayer player : mPlayers) {
            if (player != null)
                player.onAudioFocusGain();
        }
    }
    protected synchronized void onAudioFocusLost() {
    	for (H5VideoPlayer player : mPlayers) {
            if (player != null)
                player.onAudioFocusLost();
        }
    }

	/**
	 * True only when the calling thread's looper is the main looper; other threads and exceptions
	 * give false.
	 */
	public boolean checkThread() {
		try {
			if(Looper.getMainLooper() == Looper.myLooper())
				return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Host types 2 and 6 count here; type 6 also counts in isTmsVideoHost.
	 */
	public boolean isQbThrdCall() {
		return getVideoHostType() == 2
                || getVideoHostType() == 6;
	}

	/**
	 * Host types 5 and 6 count here.
	 */
	public boolean isTmsVideoHost() {
		return getVideoHostType() == 5
            || getVideoHostType() == 6;
	}

    /**
     * True as soon as any non-null player reports a running player.
     */
    public boolean hasRuningPlayer() {
	    for (H5VideoPlayer player: mPlayers) {
	        if (player != null && player.hasRuningPlayer()) {
	            return true;
	        }
        }
        return false;
    }


}
