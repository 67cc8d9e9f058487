/*
 * Base for a video player that connects an IMediaPlayerInter to a surface, HTTP request headers
 * and a VideoProxyDefault. A caller sets mVideoUrl or mCachedFile, calls generateHeaders to build
 * mHeaders, then prepareDataAndDisplayMode, which hands the player the surface from
 * mSurfaceManager, registers this object as its listener and starts an asynchronous prepare. The
 * player's callbacks flow back through onPrepared, onSeekComplete and onError, which forward
 * duration, size, position or error codes to mCurProxy, while mCurrentState tracks progress with
 * the STATE_ constants.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.tbs.common.baseinfo.GUIDFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class VideoPlayerBase implements IMediaPlayerInter.OnPreparedListener, IMediaPlayerInter.OnCompletionListener, IMediaPlayerInter.OnErrorListener, IMediaPlayerInter.OnInfoListener, IMediaPlayerInter.OnVideoStartShowingListener, IMediaPlayerInter.OnSeekCompleteListener, ICallBackForReleaseUI, IMediaPlayerInter.IOnMediaPlayerCreatedListener
{
  protected static final String COOKIE = "Cookie";
  protected static final String HIDE_URL_LOGS = "x-hide-urls-from-log";
  private static final String LOGTAG = "H5VideoPlayer";
  /**
   * Values for mCurrentState: prepareDataCommon sets PREPARING (1) once prepareAsync returns and
   * onPrepared sets PREPARED (2); the field starts at RELEASED (-1).
   */
  static final int STATE_INITIALIZE = 0;
  static final int STATE_PREPARED = 2;
  static final int STATE_PREPARING = 1;
  static final int STATE_RELEASED = -1;
  static final int STATE_RESETTED = -2;
  protected static final String USER_AGENT = "User-Agent";
  public static final String VAR_INDEX = "varIndex";
  protected Context mAppContext;
  protected String mCachedFile;
  protected int mCurrentState = -1;
  public VideoProxyDefault mCurProxy;
  protected IMediaPlayer.DecodeType mDecodeType;
  protected int mDuration;
  protected Map<String, String> mHeaders;
  final Handler mHandler = new Handler(Looper.getMainLooper());
  protected boolean mAttachToGLContext = false;
  protected IMediaPlayerInter mPlayer = null;
  
  IMediaPlayer.PlayerType mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
  protected PlayerEnv mPlayerEnv;
  boolean mPrivateBrowsingEnabled = false;
  protected String mUserAgent;
  public String mVideoUrl = "";
  protected int mVideoHeight;
  H5VideoInfo mVideoInfo;
  protected WonderVideoView mVideoView;
  protected int mVideoWidth;
  protected String mWebUrl = "";
  
  protected boolean mIsX5CoreVR = false;
  VideoSurfaceManager mSurfaceManager = null;
  
  protected boolean mIsHardwareMode = false;
  
  public boolean mIsOnSurfaceAvailable = false;
  
  /**
   * Negative means no index; generateHeaders adds the varIndex header only for values of 0 or
   * more.
   */
  protected int mVarIndex = -1;
  
  public VideoPlayerBase(Context context, VideoProxyDefault proxy)
  {
    this.mAppContext = context.getApplicationContext();
  }
  
  /**
   * mCachedFile wins when non-empty, otherwise mVideoUrl is used; null comes back only when
   * mVideoUrl is null too, while the default empty mVideoUrl still parses to a Uri that
   * prepareDataCommon then skips as empty.
   */
  public Uri getVideoURI()
  {
    LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::setVideoURI()");
    String url = this.mCachedFile;
    if (TextUtils.isEmpty(url)) {
      url = this.mVideoUrl;
    }
    if (url != null) {
      return Uri.parse(url);
    }
    return null;
  }
  
  public static boolean isTVKVideo(String url)
  {
    return (!TextUtils.isEmpty(url)) && (url.startsWith("h5tenvideo"));
  }
  
  protected void generateHeaders(H5VideoInfo videoInfo)
  {
    // mHeaders is replaced by a new map on every call, so nothing carries over from an earlier
    // video; videoInfo and mPlayerEnv must be non-null, because the host, referer and flv steps
    // read videoInfo.mVideoUrl, videoInfo.mExtraData and mPlayerEnv directly.
    this.mHeaders = new HashMap();
    if (this.mVarIndex >= 0) {
      this.mHeaders.put("varIndex", "" + this.mVarIndex);
    }
    String url = null;
    if (videoInfo != null) {
      url = videoInfo.mVideoUrl;
    }
    if (url != null)
    {
      String cookieKey = url;
      // TVK videos look up cookies by the page URL
      if ((isTVKVideo(url)) && (videoInfo != null)) {
        cookieKey = videoInfo.mWebUrl;
      }
      // Lookup respects mPrivateBrowsingEnabled; only a null result falls back to the host's
      // getUserInfo bundle, so an empty cookie string from getCookie is still sent as is.
      String cookie = VideoManager.getInstance().getVideoHost().getCookie(cookieKey, this.mPrivateBrowsingEnabled);
      if (cookie != null) {
        this.mHeaders.put("Cookie", cookie);
      }
      else
      {
        Bundle userInfo = new Bundle();
        VideoManager.getInstance().getVideoHost().callHostFunction("getUserInfo", userInfo);
        String userCookie = userInfo.getString("userInfo");
        if (!TextUtils.isEmpty(userCookie)) {
          this.mHeaders.put("Cookie", userCookie);
        }
      }
    }
    // Fetched from the host only while mUserAgent is null and reused afterwards; an empty result
    // is cached but adds no header.
    if (this.mUserAgent == null) {
      this.mUserAgent = VideoManager.getInstance().getVideoHost().getUa();
    }
    if (!TextUtils.isEmpty(this.mUserAgent)) {
      this.mHeaders.put("User-Agent", this.mUserAgent);
    }
    if (UrlUtils.getHost(videoInfo.mVideoUrl).contains("html5.example")) {
      this.mHeaders.put("Q-GUID", GUIDFactory.getInstance().getStrGuid());
    }
    String referer = getReferer(videoInfo);
    // forceRefer goes only with a non-empty Referer: when mFromWhere is 1 the referer must pass
    // the white-list check, and for any other source it is always added.
    if (!TextUtils.isEmpty(referer))
    {
      if (isForceWithRefer(videoInfo)) {
        this.mHeaders.put("forceRefer", "1");
      }
      this.mHeaders.put("Referer", referer);
    }
    // Any non-Boolean result, including null, counts as false; for example supportFlv returning
    // null with fakeFullScreen true still adds forceSupportFlv.
    Object supportFlv = this.mPlayerEnv.invokeMiscMethod("supportFlv", new Bundle());
    boolean fakeFullScreen = videoInfo.mExtraData.getBoolean("fakeFullScreen", false);
    if (((supportFlv instanceof Boolean) && ((Boolean)supportFlv).booleanValue()) || (fakeFullScreen)) {
      this.mHeaders.put("forceSupportFlv", "1");
    }
  }
  
  private boolean isForceWithRefer(H5VideoInfo videoInfo)
  {
    if (isFromH5(videoInfo)) {
      return CommonUtils.isUrlInReferWhiteList(videoInfo.mSnifferReffer);
    }
    return true;
  }
  
  public static String getReferer(H5VideoInfo videoInfo)
  {
    if (videoInfo != null) {
      return videoInfo.mSnifferReffer;
    }
    return null;
  }
  
  static boolean isFromH5(H5VideoInfo videoInfo)
  {
    if (videoInfo != null) {
      return videoInfo.mFromWhere == 1;
    }
    return false;
  }
  
  public boolean isWonderPlayer()
  {
    return (this.mPlayer != null) && (this.mPlayer.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER);
  }
  
  public void onPrepared(IMediaPlayerInter mp)
  {
    this.mCurrentState = 2;
    LogUtils.d("H5VideoPlayer", "onPrepared,width:" + this.mVideoWidth + ",height:" + this.mVideoHeight + ",duration:" + this.mDuration);
    // A positive preset size is kept and only 0 or less falls back to the player, e.g. preset
    // width 640 stays 640 while width 0 with the player reporting 1280 becomes 1280; duration is
    // always overwritten, and the log line above shows the values from before this callback.
    this.mVideoWidth = this.mVideoWidth > 0 ? this.mVideoWidth : mp.getVideoWidth();
    this.mVideoHeight = this.mVideoHeight > 0 ? this.mVideoHeight : mp.getVideoHeight();
    this.mDuration = mp.getDuration();
    setVideoSize(mp, this.mVideoWidth, this.mVideoHeight);
    this.mCurProxy.onPrepared(this.mDuration, this.mVideoWidth, this.mVideoHeight);
  }
  
  public boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable error)
  {
    // Only what and extra reach the proxy; the Throwable goes no further, and false is returned to
    // the player.
    this.mCurProxy.onError(what, extra);
    return false;
  }
  
  public boolean onInfo(IMediaPlayerInter mp, int what, int extra)
  {
    return false;
  }
  
  public void onVideoStartShowing(IMediaPlayerInter mp)
  {
    if (this.mVideoView != null) {
      this.mVideoView.hidePoster();
    }
  }
  
  public void onSeekComplete(IMediaPlayerInter mp)
  {
    this.mCurProxy.onSeekComplete(mp.getCurrentPosition());
  }
  
  public View getInlinePanel()
  {
    return null;
  }
  
  public void decideDisplayMode()
  {
    // A null surface leaves the player and mIsOnSurfaceAvailable untouched; any exception,
    // including one from a null mSurfaceManager or mPlayer, goes to onError with code -22002
    // instead of being thrown.
    try
    {
      Surface surface = this.mSurfaceManager.getSurface();
      if (surface != null)
      {
        this.mPlayer.setSurface(surface);
        this.mIsOnSurfaceAvailable = true;
      }
      return;
    }
    catch (Exception e)
    {
      onError(this.mPlayer, -22002, 0, e);
    }
  }
  
  public boolean isCurrentHardwareMode()
  {
    return this.mIsHardwareMode;
  }
  
  public void prepareDataAndDisplayMode()
    throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
  {
    LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::prepareDataAndDisplayMode()");
    // Runs before the mPlayer null check, so a missing player with an available surface ends in an
    // onError call rather than a silent return.
    decideDisplayMode();
    if (this.mPlayer != null)
    {
      this.mPlayer.setOnCompletionListener(this);
      this.mPlayer.setOnPreparedListener(this);
      this.mPlayer.setOnErrorListener(this);
      this.mPlayer.setOnInfoListener(this);
      this.mPlayer.setOnSeekCompleteListener(this);
      prepareDataCommon();
    }
  }
  
  public void prepareDataCommon()
    throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
  {
    Uri uri = getVideoURI();
    if ((uri != null) && (!TextUtils.isEmpty(uri.toString())))
    {
      // Passes a copy of mHeaders, or null when it is null or empty, so later changes to mHeaders
      // do not alter this request.
      HashMap headers = null;
      if ((this.mHeaders != null) && (this.mHeaders.size() > 0)) {
        headers = new HashMap(this.mHeaders);
      }
      this.mPlayer.setDataSource(VideoManager.getInstance().getApplicationContext(), uri, headers);
      this.mPlayer.prepareAsync();
      // Set only after setDataSource and prepareAsync return normally; a null or empty URI returns
      // without touching the state.
      this.mCurrentState = 1;
    }
  }
  
  /**
   * sarX and sarY stay 0 unless the player is the wonder type and reports a well-formed ratio:
   * "4:3" gives 4 and 3, a value with no colon keeps 0 and 0, and "4:x" leaves sarX 4 with sarY 0
   * because parsing fails after the first number.
   */
  private void setVideoSize(IMediaPlayerInter mp, int width, int height)
  {
    if (this.mVideoView != null)
    {
      int sarX = 0;
      int sarY = 0;
      if (isWonderPlayer())
      {
        // sample aspect ratio reported as "num:den"
        String sar = mp.getData(7);
        if (!TextUtils.isEmpty(sar))
        {
          int colonIdx = sar.indexOf(":");
          if (colonIdx != -1)
          {
            String numText = sar.substring(0, colonIdx);
            String denText = sar.substring(colonIdx + 1);
            try
            {
              sarX = Integer.parseInt(numText);
              sarY = Integer.parseInt(denText);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      this.mVideoView.setVideoSize(width, height, sarX, sarY);
    }
  }
}
