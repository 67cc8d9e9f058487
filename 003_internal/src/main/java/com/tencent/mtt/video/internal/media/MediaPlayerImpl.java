/*
 * Wraps one inner player, a WonderPlayer instance or a SystemMediaPlayer, and forwards most calls
 * to it. The constructor picks between them from the requested player type, CPU support, whether
 * another instance already holds the hardware decoder, and a same-day crash record. A static slot
 * names the one instance holding the hardware decoder; constructors, display changes and reset
 * claim or clear it. The error listener installed on the inner player tries fallbacks first. It
 * asks the UI, through the release callback and the surface update listener, to rebuild playback
 * with another decode type or the system player, and only passes unhandled errors to the caller's
 * listener. The mRelease bits make reset's teardown run once.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class MediaPlayerImpl extends MediaPlayerBase
{
    private static final String TAG = "MediaPlayerImpl.java";
    /**
     * File name, under the host's video cache directory, of the crash record the constructor reads
     * to decide whether to force software decoding.
     */
    private static final String nativeCrash = "nativeCrash.txt";
    
  /**
   * Forwards a numeric key to the inner player; in this class key 2 is compared with MIME strings
   * such as "video/avc" and key 12 with "true".
   */
  public String getData(int skey)
  {
    return this.mMediaPlayer.getData(skey);
  }
  
  public byte[] getByteData(int skey)
  {
      return this.mMediaPlayer.getByteData(skey);
  }
  
  private String mVideoURL = "";
  /**
   * Elapsed-realtime of the last start(), or -1 when no play segment is open; pause() uses it to
   * add the segment to mPlayedTime.
   */
  private long mStartPlayTime = -1L;
  /**
   * Sum of the start-to-pause segments measured by pause(); stays at -1 until a pause follows a
   * start.
   */
  private long mPlayedTime = -1L;
  /**
   * Counts retries made by the error branch keyed on getData(12); a retry is allowed while the
   * count is at most 3, so four retries in all for this instance, since nothing here resets it.
   */
  private int mFlvLivingErrorTimes = 0;
    

  /**
   * Only one of the two helper calls acts, since one needs a non-null holder and the other a null
   * one; with hardware decoding a non-null holder claims the shared hardware slot and null gives
   * it up. The assignment to mRelease replaces the whole value, so a new holder also clears the
   * reset bit.
   */
  public void setDisplay(SurfaceHolder sh)
  {
    registHwIfNeed(sh);
    unRegistHwIfNeed(sh);
    this.mRelease = (sh == null ? 1 : 0);
    this.mMediaPlayer.setDisplay(sh);
  }

  public void setWakeMode(Context context, int mode)
  {
    this.mMediaPlayer.setWakeMode(context, mode);
  }
  

  
  /**
   * Same steps as setDisplay for a Surface: claim or drop the hardware slot, then set mRelease to
   * 1 for null or 0 otherwise before passing the surface on.
   */
  public void setSurface(Surface surface)
  {
    registHwIfNeed(surface);
    unRegistHwIfNeed(surface);
    this.mRelease = (surface == null ? 1 : 0);
    this.mMediaPlayer.setSurface(surface);
  }

  private void unRegistHwIfNeed(Object sh)
  {
    if (sh == null && mDecodeType.isHW()) {
        unRegistHwPlayer(this);
    }
  }

  private void registHwIfNeed(Object surface)
  {
    if (surface != null && mDecodeType.isHW()) {
        registHwPlayer(this);
    }
  }
  
  
  @Override
  public void prepareAsync() throws IllegalStateException {
    this.mMediaPlayer.prepareAsync();
  }

  @Override
public void prepareAsyncEx() throws IllegalStateException {
    this.mMediaPlayer.prepareAsyncEx();

}
  
  /**
   * The recorded time lets pause() measure how long this segment played.
   */
  public void start()
    throws IllegalStateException
  {
      mStartPlayTime = SystemClock.elapsedRealtime(); 
      this.mMediaPlayer.start();

  }

  public void stop()
    throws IllegalStateException
  {
    this.mMediaPlayer.stop();
  }

  public void pause()
    throws IllegalStateException
  {  
      // A segment is added only if start() opened one; example: start at 10000 ms and pause at
      // 14000 ms adds 4000 ms. Setting the start back to -1 means a second pause without a new
      // start adds nothing.
      long mPauseTime = SystemClock.elapsedRealtime();
      if (mStartPlayTime > 0) {
          mPlayedTime += mPauseTime - mStartPlayTime;
      }
      mStartPlayTime = -1;
      
    this.mMediaPlayer.pause();
  }


  public void pause_player_and_download() throws IllegalStateException
  {
    this.mMediaPlayer.pause_player_and_download();
  }

  public void set_pause_when_back()
    throws IllegalStateException
  {
    this.mMediaPlayer.set_pause_when_back();
  }

  public void setScreenOnWhilePlaying(boolean screenOn)
  {
    this.mMediaPlayer.setScreenOnWhilePlaying(screenOn);
  }

  public boolean isLiveStreaming()
  {
    return this.mMediaPlayer.isLiveStreaming();
  }

  
  /**
   * Returns only closed segments; time since the last start() is not counted until pause() runs.
   */
  public long getPlayTime() {
      return mPlayedTime;
  }
  
  /**
   * Detaches every listener first so no callback reaches the caller during teardown, then tears
   * down the inner player only if the reset bit is not yet set.
   */
  public void reset()
  {
    setOnCompletionListener(null);
    setOnPreparedListener(null);
    setOnErrorListener(null);
    setOnInfoListener(null);
    setOnSeekCompleteListener(null);

    setOnBufferingUpdateListener(null);
    setOnDepInfoListener(null);
    setOnTimedTextListener(null);
    setOnVideoStartShowingListener(null);
    setOnVideoSizeChangedListener(null);
    setOnCacheStatusInfoListener(null);
    setOnMediaPlayerCreatedListener(null);

    // Values 0 and 1 mean not yet reset; 2 and 3 skip the teardown, so repeated reset calls do
    // nothing beyond clearing listeners.
    if (this.mRelease < 2)
    {
      {
    	  // Flags a hardware reset in progress whenever any instance holds the hardware slot;
    	  // resetAndUnRegistHwPlayer clears the flag when it finishes.
    	  MediaPlayerImpl.setIsResetingHw(getHwPlayer() != null);	//判断当前HwPlayer是否存在，更新信息
    	
          // A system player frees the slot at once, before the inner teardown runs.
          if(this.mMediaPlayer.getPlayerType() == IMediaPlayer.PlayerType.SYSTEM_PLAYER){
              MediaPlayerImpl.unRegistHwPlayer(this);
          }
        

          //H264 且使用 stageFright 时，在子线程中执行 reset
          if(getData(2).equals("video/avc") && this.mDecodeType.isStageFright()){
              // For H.264 with stagefright decoding, the inner reset and release run on a separate
              // thread and the hardware-decode listener is told afterwards. Other cases run them
              // on the calling thread and send no notification.
              new Thread("video_reset") {
                   public void run() {
                	   resetAndUnRegistHwPlayer(MediaPlayerImpl.this.mMediaPlayer);
                       MediaPlayerImpl.notifyHwDeocdeAvailable();
                   }
              }.start();
          }else{
        	  resetAndUnRegistHwPlayer(this.mMediaPlayer);
          }

      }
        
    }
    // Set after the branch, so it already holds while the threaded teardown may still be running.
    this.mRelease |= 2;
  }

    /**
     * Single listener slot guarded by the lock below; registering replaces any earlier listener.
     */
    private static IHWDecodeAvailableListenter mHWDecodeAvailableListenter=null;
    private static Object mHwPlayerAvailableListenterLockObj = new Object();
    public static void registHwDecodeAvailableListener(IHWDecodeAvailableListenter listener){
        synchronized (mHwPlayerAvailableListenterLockObj) {
            mHWDecodeAvailableListenter=listener;
        }
    }
    /**
     * Clears the slot only when the same instance is passed, so a stale listener cannot remove a
     * newer one.
     */
    public static void unRegistHwDecodeAvailableListener(IHWDecodeAvailableListenter listener){
        synchronized (mHwPlayerAvailableListenterLockObj) {
            if(listener==mHWDecodeAvailableListenter)
                mHWDecodeAvailableListenter=null;
        }
    }
    /**
     * Called on the reset thread; the callback runs while the lock is held.
     */
    private static void notifyHwDeocdeAvailable(){
        synchronized (mHwPlayerAvailableListenterLockObj) {
            if(mHWDecodeAvailableListenter!=null)
                mHWDecodeAvailableListenter.onHwDecodeAvailable();
        }
    }

    /**
     * Process-wide flag read through isResetingHw(); true from the start of a reset that found a
     * hardware holder until resetAndUnRegistHwPlayer finishes.
     */
    private static boolean isResetingHw = false;
    private static void setIsResetingHw(boolean isReseting){
    	LogUtils.d(MediaPlayerImpl.TAG,"setIsResetingHw = " + isReseting);
 		isResetingHw = isReseting;
    }
    
    public static boolean isResetingHw(){
    	LogUtils.d(MediaPlayerImpl.TAG,"isResetingHw = " + isResetingHw);
    	return isResetingHw;
    }

    /**
     * Resets and releases the given inner player, then clears the resetting flag and gives up the
     * hardware slot if this instance holds it.
     */
    private void resetAndUnRegistHwPlayer(IMediaPlayerInter mediaPlayer){
    	LogUtils.d(TAG,"setIsResetingHw resetAndUnRegistHwPlayer ");
        mediaPlayer.reset();
        mediaPlayer.release();
        
        MediaPlayerImpl.setIsResetingHw(false);
        MediaPlayerImpl.unRegistHwPlayer(this);
    }

  
  protected void finalize()
  {

  }


  public void setOnPreparedListener(IMediaPlayerInter.OnPreparedListener listener) {
	  this.mMediaPlayer.setOnPreparedListener(listener);
	  this.mOnPreparedListener = listener;
  }

  public void setOnCompletionListener(IMediaPlayerInter.OnCompletionListener listener) {
	  this.mMediaPlayer.setOnCompletionListener(listener);
	  this.mOnCompletionListener = listener;
  }

  public void setOnBufferingUpdateListener(IMediaPlayerInter.OnBufferingUpdateListener listener) {
    this.mMediaPlayer.setOnBufferingUpdateListener(listener);
  }

  public void setOnSeekCompleteListener(IMediaPlayerInter.OnSeekCompleteListener listener) {
    this.mMediaPlayer.setOnSeekCompleteListener(listener);
    this.mOnSeekCompleteListener = listener;
  }

  public void setOnVideoSizeChangedListener(IMediaPlayerInter.OnVideoSizeChangedListener listener) {
    this.mMediaPlayer.setOnVideoSizeChangedListener(listener);
    this.mOnVideoSizeChangedListener = listener;
  }
  
  
  /**
   * The caller's listener is kept aside and the inner player gets mErrorListener instead, so
   * fallback switching is tried before the caller sees an error; null removes the wrapper too.
   */
  public void setOnErrorListener(IMediaPlayerInter.OnErrorListener listener) {
	  this.mOnErrorListener = listener;
	     if(listener != null) {
	    	this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
	     }
	     else {
	    	this.mMediaPlayer.setOnErrorListener(null);
	     }
  }
  
  IMediaPlayerInter.OnErrorListener mOnErrorListener = null;
  
  /**
   * Fallbacks run only while nothing has been detached or reset (mRelease 0) and this instance was
   * built as a WonderPlayer; the branches are tried in order and the first match decides.
   */
  private IMediaPlayerInter.OnErrorListener mErrorListener = new IMediaPlayerInter.OnErrorListener()
  {
     public boolean onError(IMediaPlayerInter mp, int what, int extra,Throwable reason) {
        LogUtils.d(TAG,"!!!onError,what=" + what + ";extra=" + extra);
        boolean handle = false;
        if((MediaPlayerImpl.this.mRelease == 0)){  //没有release
           if(MediaPlayerImpl.this.mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
              boolean bIsLiveStreaming = mp.isLiveStreaming();
              LogUtils.d(TAG,"isLiveStreaming = " + bIsLiveStreaming);
              
              String videoMimeType = MediaPlayerImpl.this.getData(2);
              // A positive extra asks for a retry with the same decode type and variant index
              // extra - 1; e.g. extra 3 retries with index 2.
              if(extra > 0) {
                 handle = switchWonderPlayer(mp, MediaPlayerImpl.this.mDecodeType, what, extra - 1);
              }
              else if( "true".equals(MediaPlayerImpl.this.getData(12))
            		      && MediaPlayerImpl.this.mFlvLivingErrorTimes <= 3
            		      && what >= -21044
            		      && what < -20000
            		     ) {
                  // This branch needs getData(12) to read "true", a what in [-21044, -20000) and a
                  // count of 3 or less; it keeps the current decode type with variant index -1.
                  MediaPlayerImpl.this.mFlvLivingErrorTimes++;
                  LogUtils.d(TAG,"flvliving network error, retry times = " + MediaPlayerImpl.this.mFlvLivingErrorTimes );
            	  handle = switchWonderPlayer(mp, MediaPlayerImpl.this.mDecodeType, what, -1);
              }
              else if(what == -10204) {
                 // -10204 goes straight to the system player.
                 handle = switchMediaPlayer(what);
              }
              else if((videoMimeType.equals("video/avc") 
            		   && (MediaPlayerImpl.this.mDecodeType.h264IsMC() || MediaPlayerImpl.this.mDecodeType.hasStageFright()))
            		 ||(videoMimeType.equals("video/hevc")&&MediaPlayerImpl.this.mDecodeType.h265IsMC()) ) {
                  // With H.264 on MC or stagefright decoding, or H.265 on MC decoding, UNKNOW lets
                  // switchWonderPlayer pick the next type via decideSwitch2Type.
                  handle = switchWonderPlayer(mp, IMediaPlayer.DecodeType.UNKNOW, what, -1);
              } else if (!videoMimeType.equals("video/avc") && !videoMimeType.equals("video/hevc") && MediaPlayerImpl.this.mDecodeType != IMediaPlayer.DecodeType.SW_SW) {
         	    // Other formats fall back to full software decoding unless they already use SW_SW.
         	    handle = switchWonderPlayer(mp, IMediaPlayer.DecodeType.SW_SW, what, -1);
              } else if(android.os.Build.MODEL != null && (android.os.Build.MODEL.equals("GT-I9300") || android.os.Build.MODEL.equals("Galaxy Nexus"))) {
            	  //这些机型不切换到系统播放器
              } else {	//以下错误切换到系统播放器
            	  // Reached when no branch above matched and the device model is not one of the
            	  // two listed (those switch nothing); only these four codes move to the system
            	  // player.
            	  switch(what)
                  {
                  	case -10012:
                  	case -10201:
                  	case -10202:
                  	case -10133:
                  		handle = switchMediaPlayer(what);
                  		break;
                  	default:
                  		break;
                  }
              }
           }
        }
        
        // Unhandled errors reach the caller with the inner player as source; returning true tells
        // the inner player the error was consumed, whatever happened above.
        if(MediaPlayerImpl.this.mOnErrorListener != null && !handle) {
        	MediaPlayerImpl.this.mOnErrorListener.onError(MediaPlayerImpl.this.mMediaPlayer, what, extra, reason);
        }
        return true;
     }
  };
  
  /**
   * Asks the UI to rebuild on the system player. It needs the inner player to be a WonderPlayer
   * and a supported CPU, else it returns false so the error reaches the caller's listener. The
   * stored decode type is set to UNKNOW before the surface update.
   */
  boolean switchMediaPlayer(int what) {
      boolean result = false;
      if(mMediaPlayer.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER && CpuInfoUtils.isSupportedCPU()) {
             if (mCallBack != null) {
                mCallBack.releaseVideo(IMediaPlayer.PlayerType.WONDER_PLAYER.value(), true);
             }
             LogUtils.d(MediaPlayerImpl.TAG, "TTTTT MediaPlayerImpl: switch SystemMediaPlayer");
             VideoSettingManager.getInstance().setVideoCurWDPDecodeType(IMediaPlayer.DecodeType.UNKNOW.value());
             updateSurface(IMediaPlayer.PlayerType.SYSTEM_PLAYER, IMediaPlayer.DecodeType.UNKNOW, what, -1);
             result = true;
      }
      return result;
  }
  /**
   * Returns SW_SW whenever some instance already holds the hardware slot, so a second player does
   * not also ask for hardware decoding; otherwise returns the configured setting.
   */
  public static IMediaPlayer.DecodeType getPlayerDecodeType(Context ct) {
      IMediaPlayer.DecodeType nextPlayerDecodeTye = IMediaPlayer.DecodeType.SW_SW;
      if(getHwPlayer()==null) {
          nextPlayerDecodeTye = WonderPlayerSoSession.getInstance(ct).getVideoDecodeTypeSetting();
      }
      return nextPlayerDecodeTye;
  }
  /**
   * No-op without an update listener; the switch methods still report success in that case.
   */
  private void updateSurface(IMediaPlayer.PlayerType pType, IMediaPlayer.DecodeType toType, int what, int varIndex) {
     if(mOnUpdateSurfaceListener != null) {
        mOnUpdateSurfaceListener.onUpdateSurface(pType, toType.value(), what, varIndex);
     }
  }
  /**
   * Returns false only on an unsupported CPU. Otherwise it resolves UNKNOW through the current
   * type's decideSwitch2Type, asks the UI to release the WonderPlayer, stores the new type in
   * settings and requests a surface rebuild with the given what and variant index.
   */
  boolean switchWonderPlayer(IMediaPlayerInter mp, IMediaPlayer.DecodeType toType, int what, int varIndex) {
      boolean result = true;
      LogUtils.d(MediaPlayerImpl.TAG, "switchWonderPlayer: what=" + what + ";varIndex=" + varIndex + "toType = " + toType);
        
      if(!CpuInfoUtils.isSupportedCPU()) {
        result = false;
      }
      else {
          if(toType == IMediaPlayer.DecodeType.UNKNOW) {
            LogUtils.d(TAG, "decideSwitch2Type fromType = " + MediaPlayerImpl.this.mDecodeType);
        	toType = MediaPlayerImpl.this.mDecodeType.decideSwitch2Type();
          }
        	if (MediaPlayerImpl.this.mCallBack != null) {
        		MediaPlayerImpl.this.mCallBack.releaseVideo(IMediaPlayer.PlayerType.WONDER_PLAYER.value(), true);
          	}
          	LogUtils.d(MediaPlayerImpl.TAG, "TTTT MediaPlayerImpl: switch Wdp, toType = " + toType);
          	VideoSettingManager.getInstance().setVideoCurWDPDecodeType(toType.value());
          	updateSurface(IMediaPlayer.PlayerType.WONDER_PLAYER, toType, what, varIndex);
      }
      return result;
  }
  
  
  public void setOnVideoStartShowingListener(IMediaPlayerInter.OnVideoStartShowingListener listener) {
     this.mMediaPlayer.setOnVideoStartShowingListener(listener);
  }
  
  public void setPlayerListener(IMediaPlayerInter.PlayerListener listener) {
     this.mMediaPlayer.setPlayerListener(listener);
     this.mPlayerListener = listener;
  }
  
  public void setOnInfoListener(IMediaPlayerInter.OnInfoListener listener) {
	  this.mMediaPlayer.setOnInfoListener(listener);
	  this.mOnInfoListener = listener;
  }
  
  /**
   * Receives the rebuild requests from switchMediaPlayer and switchWonderPlayer; it is kept here
   * and not passed to the inner player.
   */
  public void setOnUpdateSurfaceListener(IMediaPlayerInter.OnUpdateSurfaceListener listener) {
     this.mOnUpdateSurfaceListener = listener;
  }
  
  
  
  public void setupDecode(int decodeType, int playerFlag) {
	  this.mMediaPlayer.setupDecode(decodeType, playerFlag);
  }
  
  public IMediaPlayer.PlayerType getPlayerType() {
     return this.mMediaPlayer.getPlayerType();
  }
  
  private IMediaPlayerInter.OnCompletionListener mOnCompletionListener;
  private IMediaPlayerInter.OnPreparedListener   mOnPreparedListener;
  private IMediaPlayerInter.OnInfoListener    mOnInfoListener;
  private IMediaPlayerInter.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
  private IMediaPlayerInter.OnSeekCompleteListener     mOnSeekCompleteListener;
  private IMediaPlayerInter.PlayerListener  mPlayerListener;
  private IMediaPlayerInter.OnDepInfoListener mOnDepInfoListener;
  private IMediaPlayerInter.OnTimedTextListener mOnTimedTextListener;
  private IMediaPlayerInter.OnUpdateSurfaceListener mOnUpdateSurfaceListener;
  
	// 释放状态：0 未释放
	// 0x01:显示面已置空
	// 0x02:已 reset
  int mRelease = 0;
  
  /**
   * Cast from the constructor's Object argument; an object of another type makes the constructor
   * throw ClassCastException.
   */
  private ICallBackForReleaseUI mCallBack = null;
  
  public void setOnTimedTextListener(IMediaPlayerInter.OnTimedTextListener listener) {
	  this.mOnTimedTextListener = listener;
	  this.mMediaPlayer.setOnTimedTextListener(listener);
  }
  public boolean setSwitchStream(int streamType, int stremIdx) {
    return this.mMediaPlayer.setSwitchStream(streamType, stremIdx);
  }
  public void setOnDepInfoListener(IMediaPlayerInter.OnDepInfoListener listener) {
	  this.mOnDepInfoListener = listener;
	  this.mMediaPlayer.setOnDepInfoListener(listener);
  }
  

  /**
   * This and the wrappers after it check for a null inner player and then return -1, 0, false or
   * null, or do nothing, instead of calling it.
   */
  public void onActiveChanged(boolean bActive) {
	  if (this.mMediaPlayer != null) {
		  this.mMediaPlayer.onActiveChanged(bActive);
	  }
  }
  
  public void setOnCacheStatusInfoListener(IMediaPlayerInter.IOnCacheStatusInfoListener listener) {
	  if (this.mMediaPlayer != null) {
		  this.mMediaPlayer.setOnCacheStatusInfoListener(listener);
	  }
  }
  
  public int getCurrentSpeed() {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getCurrentSpeed() : -1;
  }
  
  public long getCacheReadPosition() {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getCacheReadPosition() : -1;
  }
  
  public int getCurAudioTrackIdxWrap() {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getCurAudioTrackIdxWrap() : -1;
  }
  
  public long getFileSize() {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getFileSize() : -1;
  }
  public String getJumpUrl(Object obj) {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getJumpUrl(null) : null;
  }
  
  public void getMetadata(boolean update_only, boolean apply_filter) {
  }
  
  /**
   * Keeps the context as well, replacing the one given to the constructor.
   */
  public void setDataSource(Context context, Uri uri, Map<String, String> headers)
		throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
	mContext = context;
	this.mMediaPlayer.setDataSource(context, uri, headers);
  }
  
  public Object[] getValidAudioTrackTitlesWrap() {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getValidAudioTrackTitlesWrap() : null;
  }
  
  public long getConnTime() {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getConnTime() : -1;
  }
  public void pauseCacheTask(boolean networkchange) {
	  if (this.mMediaPlayer != null) {
		  this.mMediaPlayer.pauseCacheTask(networkchange);
	}
  }
  public long getDownloadedSize()
  {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getDownloadedSize() : 0L; 
  }
  public long getDownloadCostTime() 
  { 
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getDownloadCostTime() : 0L;
  }
  
  public int getHttpStatus() { 
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getHttpStatus() : 0;
  }
  
  public long getRealTimeDownloadedLen()
  {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.getRealTimeDownloadedLen() : 0L;
  }
  
  public boolean setAudioTrack(int trackId)
  {
	  return (this.mMediaPlayer != null) ? this.mMediaPlayer.setAudioTrack(trackId) : false;
  }
  
  public void resumeCacheTask(boolean networkChanged)
  {
	  if (this.mMediaPlayer != null) {
		  this.mMediaPlayer.resumeCacheTask(networkChanged);
	  }
  }
  
  public void setVideoVolume(float leftVolume, float rightVolume)
  {
	  if (this.mMediaPlayer != null) {
		  this.mMediaPlayer.setVideoVolume(leftVolume, rightVolume);
	  }
  }
/**
 * Picks the decode type, from dt or, when dt is UNKNOW, from getPlayerDecodeType, and then builds
 * the inner player. Field initializers such as mDecodeType SW_SW and mContext null run before this
 * body, although they are declared below it.
 */
public MediaPlayerImpl(Context ct, IMediaPlayer.DecodeType dt, IMediaPlayer.PlayerType pt, Object callBack) throws Exception, Error {
    mCallBack = (ICallBackForReleaseUI) callBack;
	if(mContext != ct) {
	    mContext = ct;
	}
	
	if(dt != IMediaPlayer.DecodeType.UNKNOW) {
	    mDecodeType = dt;
	}
	else {
	    mDecodeType = getPlayerDecodeType(mContext);
	}
	LogUtils.d(MediaPlayerImpl.TAG, "MediaPlayerImpl,PlayerType:" + pt);
	// The WonderPlayer path needs both the requested type and a supported CPU; anything else
	// builds a system player.
	if(pt == IMediaPlayer.PlayerType.WONDER_PLAYER && CpuInfoUtils.isSupportedCPU()){
	    if(mDecodeType == IMediaPlayer.DecodeType.UNKNOW) {
		    mDecodeType = IMediaPlayer.DecodeType.SW_SW;
	    }
	    mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;

	    	// With a hardware decode type and a stored crash flag, the crash record can force
	    	// software decoding.
	    	if(mDecodeType.isHW() && VideoSettingManager.getInstance().hasVideoHwCrash()) {
	    		String mediaCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
    			LogUtils.d(MediaPlayerImpl.TAG, "mediaCachePath = " + mediaCachePath);
    			if(!TextUtils.isEmpty(mediaCachePath)) { 
    				String nativeCrashPath = mediaCachePath + "/" + MediaPlayerImpl.nativeCrash;
    				LogUtils.d(MediaPlayerImpl.TAG, "nativeCrashPath = " + nativeCrashPath);
    				RandomAccessFile accessFile = null;
    				File saveCrashFile = new File(nativeCrashPath);
    				if(saveCrashFile.exists()){
    					LogUtils.d(MediaPlayerImpl.TAG,"have crash infoFile");
    					int configVal = 0;
    					int time = -1;
    					long date1 = 0;
    					long date2 = 1;
    					try{
    						configVal = VideoSettingManager.getInstance().getVideoHardCrashTimes();
    						long configValInSecond = 0;
    						long crashTimesTemp = 0;
    						// A configured limit of 0 or less skips the read, leaving date1 0 and
    						// date2 1, so the record is deleted below.
    						if(configVal > 0){
    							accessFile = new RandomAccessFile(saveCrashFile, "rw"); 
        						// The record is read at fixed offsets: skip the "crashCount:"
        						// label, read a 4-byte count, skip the "\ncrashTime:" label, then
        						// read an 8-byte millisecond time.
        						crashTimesTemp = "crashCount:".length();    							
        						accessFile.skipBytes((int)crashTimesTemp);
        						//读取崩溃次数
    							time = accessFile.readInt();
    							crashTimesTemp = "\ncrashTime:".length();
    							accessFile.skipBytes((int)crashTimesTemp);
    							//读取崩溃的时间点
    							configValInSecond = accessFile.readLong();
    							//获得当前时间
    							long configInSecond2 = System.currentTimeMillis();
    							// Whole days since the epoch in UTC; e.g. 90000000 ms and
    							// 100000000 ms both give day 1, so they count as the same day.
    							date1 = (long)Math.floor(configValInSecond/(1000L*60*60*24));
        						date2 = (long)Math.floor(configInSecond2/(1000L*60*60*24));
    						}   						
    					}catch (Exception e) {
    						LogUtils.d(MediaPlayerImpl.TAG,"read crash info failed");
    						LogUtils.e(MediaPlayerImpl.TAG,e);
    					}finally{
    						FileUtils.closeQuietly(accessFile);
    						// A failed read also leaves the dates at 0 and 1, so the record is
    						// dropped. Same day with the count at or above the limit forces SW_SW;
    						// e.g. limit 3 and count 3 switch, count 2 does not.
    						if(date1 == date2){ //如果是同一天
    							if(time >= configVal){ //同一天崩溃次数达到设定值时使用软解
    								LogUtils.d(MediaPlayerImpl.TAG,"need to use software decode");
    								mDecodeType = IMediaPlayer.DecodeType.SW_SW;
    							}
    						}else{  //否则删除记录文件并清除崩溃标记
    							saveCrashFile.delete();
    							VideoSettingManager.getInstance().clearVideoHwCrash();
    							LogUtils.d(MediaPlayerImpl.TAG,"reset");
    						}
    					}
    				}else {
    					LogUtils.d(MediaPlayerImpl.TAG,"not have crash infoFile");
    				}
    			}	    		
	    	}
	    
		// Stores the final type, claims the hardware slot only with hardware decoding, and creates
		// the WonderPlayer with SW_SW as its first argument and the chosen type as its second.
		VideoSettingManager.getInstance().setVideoCurWDPDecodeType(mDecodeType.value());
		if(mDecodeType.isHW()) registHwPlayer(this);
	    mMediaPlayer = WonderPlayer.newInstance(IMediaPlayer.DecodeType.SW_SW.value(), mDecodeType.value());
	}
	else {
	    mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
	    
		// A system player always takes the hardware slot. A current holder is first asked to
		// release its UI: a WonderPlayer only while its mRelease is 0 and with bRelease false, a
		// system player with bRelease true.
		MediaPlayerImpl hwPlayer = MediaPlayerImpl.getHwPlayer();
		if( hwPlayer != null) {
		   LogUtils.d(MediaPlayerImpl.TAG, "MediaPlayerImpl:into system mediaplayer SOFTWARE");
		   if(hwPlayer.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER) {
		      if(hwPlayer.mRelease == 0) {
		         hwPlayer.notifyUIToRelease(IMediaPlayer.PlayerType.WONDER_PLAYER.value(), false);
		      }
		   }
		   else {
		      hwPlayer.notifyUIToRelease(IMediaPlayer.PlayerType.SYSTEM_PLAYER.value(), true);
		   }
		}
		registHwPlayer(this);
		
		
	    mDecodeType = IMediaPlayer.DecodeType.UNKNOW;
	    mMediaPlayer = new SystemMediaPlayer();
	    VideoSettingManager.getInstance().setVideoCurWDPDecodeType(IMediaPlayer.DecodeType.UNKNOW.value());
	}
	LogUtils.d(MediaPlayerImpl.TAG, "MediaPlayerImpl,mDecodeTye:" + mDecodeType);
 }


 IMediaPlayer.DecodeType mDecodeType = IMediaPlayer.DecodeType.SW_SW;
 IMediaPlayer.PlayerType mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
 /**
  * Lock and slot for the one instance holding the hardware decoder; registering overwrites any
  * previous holder without telling it.
  */
 private static Object mHwPlayerLockObj = new Object();
 private static MediaPlayerImpl gActiveHWPlayer = null;
 
 private static void registHwPlayer(MediaPlayerImpl player) {
	 synchronized (mHwPlayerLockObj) {
		 gActiveHWPlayer = player;
	 }
 }
 
 private static MediaPlayerImpl getHwPlayer() {
 	synchronized (mHwPlayerLockObj) {
		return gActiveHWPlayer;
 	}
 }
 
 /**
  * Clears only when the given instance is the holder, so a late call from an old player leaves a
  * newer holder in place.
  */
 private static void unRegistHwPlayer(MediaPlayerImpl player) {
	 synchronized (mHwPlayerLockObj) {
	     if(gActiveHWPlayer == player) {
		    gActiveHWPlayer = null;
		 }
	 }
 }
 
 /**
  * Passes the player type and release flag to the UI callback; nothing happens without a callback.
  */
 private void notifyUIToRelease(int playerType, boolean bRelease) {
    if(mCallBack != null) {
       mCallBack.releaseVideo(playerType, bRelease);
    }
 }
  
 private Context mContext = null;
 IMediaPlayerInter mMediaPlayer = null;
 
 public IMediaPlayerInter getMediaPlayer() {
	 return this.mMediaPlayer;
 }

  public IMediaPlayer.DecodeType getCurPlayerDecodeType() {
    return mDecodeType;
  }
  
@Override
public Object misCallMothed(int methodType, Bundle arg) {
	return null;
}

public String getVideoURL() {
	return mVideoURL;
}

/**
 * These getters call the inner player without the null check used by the wrappers above.
 */
public int getCurrentPosition() {
	return this.mMediaPlayer.getCurrentPosition();
}

public int getDuration() {
	return this.mMediaPlayer.getDuration();
}

public int getVideoHeight() {
	return this.mMediaPlayer.getVideoHeight();
}

public int getVideoWidth() {
	return this.mMediaPlayer.getVideoWidth();
}

public boolean isPlaying() {
	return this.mMediaPlayer.isPlaying();
}

public void seekTo(int iMs) {
    LogUtils.d(TAG,"seekTo time =" + iMs);
	this.mMediaPlayer.seekTo(iMs);
}
};
