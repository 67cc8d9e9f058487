/*
 * Wraps one android.media.MediaPlayer behind the app's IMediaPlayerInter player contract.
 * setDataSource picks how the source is handed to the platform player and records user agent,
 * cookie and live-stream status. Each setOnXxxListener stores the caller's listener and installs a
 * private adapter on the MediaPlayer only for a non-null listener; the adapter re-sends the event
 * with this wrapper as the source. Shared flags mPrepared and mbPlay gate queries and pause/stop:
 * they are set by onPrepared or start() and cleared by reset(), release(), pause, stop or
 * completion.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer extends MediaPlayerBase {

	private static final String TAG = "SystemMediaPlayer";
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set true at the end of the first onPrepared callback; until then start() does not fire the
	 * start-showing listener, since onPrepared has just fired it.
	 */
	boolean bfirst = false;
	/**
	 * True from start() until pause, stop, completion or reset; OR'd into isPlaying so the wrapper
	 * reports playing even when the platform player momentarily says otherwise.
	 */
	boolean mbPlay = false;
	/**
	 * Gates calls the platform player rejects with IllegalStateException before preparation; while
	 * false, size, position and duration queries return 0 and isPlaying returns false.
	 */
	private boolean mPrepared = false;
	/**
	 * Both filled from the headers passed to setDataSource and read back through getUA and
	 * getCookie.
	 */
	private String mUA = "";
	private String mCookie = "";
	/**
	 * Set true by setDataSource for rtsp, rtmp, mms, mmsh and mmst URIs; only the constructor sets
	 * it back to false.
	 */
	boolean misLiveStreaming = false;

	public SystemMediaPlayer()
	{
		mMediaPlayer = new MediaPlayer();
		// Stream type must be set before prepare for MediaPlayer to apply it, so it is set at
		// construction.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		misLiveStreaming = false;
	}

	@Override
	public void setupDecode(int decodeType, int VideoType) {
	}
	
	@Override
	public void setDisplay(SurfaceHolder sh) {
		// A null holder is ignored, so any display already attached stays in place.
		if(sh != null)
			mMediaPlayer.setDisplay(sh);
	}
	
	@Override
	public void setSurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	@Override
	public void prepareAsyncEx() throws IllegalStateException {

		mMediaPlayer.prepareAsync();

	}

	@Override
	public void prepareAsync() throws IllegalStateException {

		mMediaPlayer.prepareAsync();
	}

	@Override
	public void start() {

		mMediaPlayer.start();
		// Only after the first prepare does start() repeat the start-showing notice.
		if(mOnVideoStartShowingListener != null && bfirst)
			mOnVideoStartShowingListener.onVideoStartShowing(SystemMediaPlayer.this);
		mbPlay = true;
		// Also marks prepared because onPrepared only reaches this wrapper when a prepared
		// listener was set; without one, start() is what enables the gated queries.
		mPrepared = true ;

	}

	@Override
	public void stop() {
		// Stopping an unprepared player would throw, so the call is skipped but the play flag is
		// still cleared.
		if(mPrepared)mMediaPlayer.stop();
		mbPlay = false;

	}
	

	@Override
	public void pause() {
		if (mPrepared)mMediaPlayer.pause();
		mbPlay = false;

	}
	@Override
	public void pause_player_and_download() {
		if (mPrepared)mMediaPlayer.pause();
		//TODO,没有实现断流下载;
		mbPlay = false;

	}
	@Override
	public void set_pause_when_back()//background pause ,calback audio service pause , in download or buffer status
	{	
		return;
	}

	@Override
	public void setScreenOnWhilePlaying(boolean bsreenon) {
		mMediaPlayer.setScreenOnWhilePlaying(bsreenon);

	}

	@Override
	public int getVideoWidth() {
		// Before preparation a caller gets 0 x 0, e.g. a layout pass that runs before onPrepared.
		return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
	}

	@Override
	public boolean isPlaying() {
		// Non-short-circuit OR: returns true if either the platform player reports playing or
		// start() was called since the last pause, stop or completion.
		return (mPrepared ? (mMediaPlayer.isPlaying() | mbPlay) : false);
	}
	@Override
	public boolean isLiveStreaming() {
		return misLiveStreaming;
	}
	@Override
	public void seekTo(int msec) {
		try {
			// Seeks before preparation are silently dropped; argument and state errors are logged
			// and swallowed so callers never see them.
			if(mPrepared)mMediaPlayer.seekTo(msec);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {

		return mPrepared ? mMediaPlayer.getDuration() : 0;

	}
	
	@Override
	public void release() {
		// Cleared first so later gated queries return 0 instead of touching the released player.
		mPrepared = false;
		try {
			mMediaPlayer.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void reset() {
		// Returns the player to idle; both flags are cleared so it must be given a data source and
		// prepared again, while bfirst and misLiveStreaming keep their values.
		mbPlay = false;
		mPrepared = false;
		try {
			mMediaPlayer.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
	

	@Override
	public void setWakeMode(Context context, int mode) {

	}

	IMediaPlayerInter.OnPreparedListener mOnPreparedListener = null;
	/**
	 * Sets mPrepared before notifying, so the prepared listener can already read size and
	 * duration; then fires start-showing and finally sets bfirst.
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {

			LogUtils.d(TAG, "MediaPlayer !!!onPrepared");
			mPrepared = true;

			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(SystemMediaPlayer.this);
			}
			if(mOnVideoStartShowingListener != null)
			{
				mOnVideoStartShowingListener.onVideoStartShowing(SystemMediaPlayer.this);
			}
			bfirst = true;

		}

	};
	@Override
	public void setOnPreparedListener(IMediaPlayerInter.OnPreparedListener listener) {
		mOnPreparedListener = listener;
		// A null listener detaches the adapter entirely, and then onPrepared no longer sets
		// mPrepared; only start() does.
		if (listener != null) {
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
		} else
			mMediaPlayer.setOnPreparedListener(null);

	}

    IMediaPlayerInter.OnInfoListener mOnInfoListener = null;
	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LogUtils.d(TAG, "MediaPlayer !!!onInfo");
            if (mOnInfoListener != null) {
                // The listener's return value is passed straight back; with no listener the info
                // event is reported as not handled.
                return mOnInfoListener.onInfo(SystemMediaPlayer.this, what, extra);
            }
            return false;
        }


    };
	@Override
	public void setOnInfoListener(IMediaPlayerInter.OnInfoListener listener) {

        mOnInfoListener = listener;
        if (listener != null) {
            mMediaPlayer.setOnInfoListener(mInfoListener);
        } else {
            mMediaPlayer.setOnInfoListener(null);
        }
	}

	IMediaPlayerInter.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			LogUtils.d(TAG,"!!!onCompletion");
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(SystemMediaPlayer.this);
			}
			// Cleared after notifying, so a completion listener that calls isPlaying still sees
			// mbPlay true.
			mbPlay = false;

		}
	};

	@Override
	public void setOnCompletionListener(IMediaPlayerInter.OnCompletionListener listener) {
		mOnCompletionListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
		} else {
			mMediaPlayer.setOnCompletionListener(null);
		}

	}

	IMediaPlayerInter.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {

			LogUtils.d(TAG, "!!!onBufferingUpdate");
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
			}

		}
	};

	@Override
	public void setOnBufferingUpdateListener(IMediaPlayerInter.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		} else {
			mMediaPlayer.setOnBufferingUpdateListener(null);
		}

	}

	IMediaPlayerInter.OnSeekCompleteListener mOnSeekCompleteListener = null;
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {

			LogUtils.d(TAG, "!!!onSeekComplete");

			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(SystemMediaPlayer.this);
			}

		}
	};

	@Override
	public void setOnSeekCompleteListener(IMediaPlayerInter.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
		} else {
			mMediaPlayer.setOnSeekCompleteListener(null);
		}

	}

	IMediaPlayerInter.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

			LogUtils.d(TAG, "!!!onVideoSizeChanged");

			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
			}

		}
	};

	@Override
	public void setOnVideoSizeChangedListener(IMediaPlayerInter.OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
		} else {
			mMediaPlayer.setOnVideoSizeChangedListener(null);
		}

	}

	IMediaPlayerInter.OnErrorListener mOnErrorListener = null;
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			LogUtils.d(TAG, "!!!onError");
			if (mOnErrorListener != null) {
				// The extra argument is always null here; returning true marks the error handled,
				// so MediaPlayer does not follow it with an OnCompletion callback.
				mOnErrorListener.onError(SystemMediaPlayer.this, what, extra,null);
			}
			return true;
		}
	};

	@Override
	public void setOnErrorListener(IMediaPlayerInter.OnErrorListener listener) {

		mOnErrorListener = listener;
		if (listener != null) {
			mMediaPlayer.setOnErrorListener(mErrorListener);

		} else {
			mMediaPlayer.setOnErrorListener(null);
		}

	}

	@Override
	public void setOnVideoStartShowingListener(IMediaPlayerInter.OnVideoStartShowingListener listener) {
		// Only stored; onPrepared and start() read it.
		mOnVideoStartShowingListener = listener;
	}

	@Override
	public String getData(int callType) {
		return "";
	}

	@Override
	public byte[] getByteData(int callType) {
		return null;
	}
	
	@Override
	public IMediaPlayer.PlayerType getPlayerType() {
		return IMediaPlayer.PlayerType.SYSTEM_PLAYER;
	}

	@Override
	public void getMetadata(boolean update_only, boolean apply_filter) {
		return;
	}

	IMediaPlayerInter.OnVideoStartShowingListener mOnVideoStartShowingListener = null;
	
	@Override
	public void setPlayerListener(IMediaPlayerInter.PlayerListener listener) {

	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		String Cookie = "";
		if(uri.toString().toLowerCase().startsWith("rtsp://")
				||uri.toString().toLowerCase().startsWith("rtmp://")
				||uri.toString().toLowerCase().startsWith("mms://")
				||uri.toString().toLowerCase().startsWith("mmsh://")
				||uri.toString().toLowerCase().startsWith("mmst://"))
		{
			misLiveStreaming = true;
		}
		if(headers != null)
		{
			// Looks up the lowercase key; a missing user agent falls back to the host's UA, and a
			// non-empty value is written back into the caller's map, mutating it.
			mUA = headers.get("user-agent");
			if(mUA == null)
				mUA = VideoManager.getInstance().getVideoHost().getUa();
			if(!TextUtils.isEmpty(mUA) )
				headers.put("user-agent", mUA);
			// Read with the exact key "Cookie"; null when absent, which later decides whether the
			// key is removed.
			Cookie = headers.get("Cookie");
			mCookie = Cookie;
		}
		final String scheme = uri.getScheme();
		LogUtils.d("TTTT","SYS  setDataSource");
		// Non-file schemes first try ContentResolver; schemes it cannot open, such as http, throw
		// here and fall through to the URI-based call below.
		if (scheme != null && (!scheme.equals("file")))
		{
			AssetFileDescriptor fd = null;
			try {
				fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
				// If the resolver returns null, the method returns without setting any data
				// source.
				if(fd == null)return;
			} catch (Exception ex) {
				// Ignore;
				fd = null;
			}
			if (fd != null) {
				try {
					// A negative declared length means the whole descriptor; otherwise only the
					// slice is played, e.g. start offset 1024 with length 50000 plays bytes 1024
					// to 51023.
					if (fd.getDeclaredLength() < 0) {
						mMediaPlayer.setDataSource(fd.getFileDescriptor());
					} else {
						mMediaPlayer.setDataSource(fd.getFileDescriptor(),
								fd.getStartOffset(), fd.getDeclaredLength());
					}
					return ;
				} catch (SecurityException ex) {
					throw ex;
				} catch (IOException ex) {
					throw ex;
				} finally {
					// Closed in finally on success and on error; MediaPlayer has already taken
					// what it needs from the descriptor by the time setDataSource returns.
					if (fd != null)
						fd.close();
				}
			}

		}
		// A missing or empty cookie removes the key so no blank Cookie header reaches the platform
		// player.
		if(headers != null && (Cookie == null || Cookie.equals("")))
			headers.remove("Cookie");
		mMediaPlayer.setDataSource(context, uri, headers);

	}
	
	public String getUA(){
		return mUA;
	}
	
	public String getCookie(){
		return mCookie;
	}

	@Override
	public void setOnUpdateSurfaceListener(IMediaPlayerInter.OnUpdateSurfaceListener listener) {
		
	}
	@Override
	public void setOnTimedTextListener(IMediaPlayerInter.OnTimedTextListener listener) {
	}
	@Override
	public boolean setSwitchStream(int streamType,int streamValue) {
		return false;
	}

	@Override
	public void setOnDepInfoListener(IMediaPlayerInter.OnDepInfoListener listener) {
		
	}

	@Override
	public void setOnCacheStatusInfoListener(IMediaPlayerInter.IOnCacheStatusInfoListener listener) {
		
	}

	@Override
	public IMediaPlayer.DecodeType getCurPlayerDecodeType() {
		return null;
	}

	@Override
	public void onActiveChanged(boolean bActive) {
		
	}

	@Override
	public void setVideoVolume(float leftVolume, float rightVolume) {
		// Values are passed straight to MediaPlayer, which expects each channel in the range 0.0
		// to 1.0.
		if(mMediaPlayer!=null){
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}
}
