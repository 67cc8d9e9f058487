/*
 * Drives a native video player from Java and feeds it media data from a download cache task.
 * Control calls such as prepareAsync, start, pause and release forward to native methods and add
 * cache-task bookkeeping around them. Native events come back through postEventFromNative as
 * Messages to a main-looper EventHandler, which hands them to the registered listeners. Data flows
 * through startDownload, which attaches, creates or first type-detects a cache task, and through
 * fillBuffer and seek, which read from that task. fillBuffer blocks on two monitors until
 * detection ends or data arrives, and the cache and detector callbacks release it. newInstance
 * must run setupDecode after the constructor so the native side gets a weak reference for posting
 * events.
 */
package com.tencent.mtt.video.internal.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.wc.IWonderCacheTaskInter;
import com.tencent.mtt.video.internal.wc.IWonderCacheTaskOwnerInter;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;
import com.tencent.mtt.video.internal.wc.detect.IVideoTypeDetectTaskOwner;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetector;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetectorManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Acts both as the player and as the owner of a cache task and a type-detection task, so the cache
 * manager and the detector report progress, errors and task creation straight into the fields that
 * fillBuffer and the listeners read.
 */
public class WonderPlayer extends MediaPlayerBase implements IWonderCacheTaskOwnerInter, IVideoTypeDetectTaskOwner {
    private static final String TAG = "WonderPlayer";
    private long mNativeSurfaceTexture;
    /**
     * Last status code forwarded by onCacheStatusInfo; a repeated code is not posted again.
     */
    private int mCacheStatusCode;
    /**
     * Created in the constructor, handed to native_setup, and the target of setVideoVolume.
     */
    private AudioTrackCallBack mAudioTrackCallBack;

    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever
     * thread posted the event.
     */
    private class EventHandler extends Handler {
        private WonderPlayer mMediaPlayer;

        public EventHandler(WonderPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // A zero native context drops every queued message before dispatch, so no listener is
            // called for it.
            if (mMediaPlayer.mNativeContext == 0) {
                LogUtils.d(TAG, "mediaplayer went away with unhandled events");
                return;
            } else {
                // Buffering updates are left out of the log because setBufferPercent posts one on
                // every cache progress callback.
                if (msg.what != MEDIA_BUFFERING_UPDATE) {
                    LogUtils.d(TAG, "wonderplayer receive msg:[" + msg + "]");
                }

            }
            switch (msg.what) {

                // These three codes reach no listener.
                case MEDIA_NOP: // interface test message - ignore
                case MEDIA_SEEK_START:
                case MEDIA_SEEK_COMPLETE_SHOWING:
                    break;

                // arg1 carries the stream type that isLiveStreaming, isFlvLiveStreaming and
                // getData read afterwards. mPreparing is cleared only after the listener returns,
                // so a setDisplay(null) made inside onPrepared still takes the preparing branch
                // and stops the cache task.
                case MEDIA_PREPARED:
                    mStreamType = msg.arg1;
                    if (mOnPreparedListener != null)
                        mOnPreparedListener.onPrepared(mMediaPlayer);
                    mPreparing = false;
                    return;

                case MEDIA_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                    return;

                case MEDIA_BUFFERING_UPDATE:
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
                    }
                    return;

                case MEDIA_SEEK_COMPLETE:
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                    }
                    return;

                case MEDIA_SET_VIDEO_SIZE:
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    return;

                // A nonzero mErrorCode, recorded earlier by cache or detection callbacks,
                // fillBuffer or seek, replaces arg1 as the code sent to the error listener.
                // Completion fires only when there is no error listener or it returns false.
                case MEDIA_ERROR:
                    LogUtils.d(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ");mErrorCode=" + mErrorCode);
                    // An error that arrives after release has begun, or one whose arg1 matches
                    // this value, reaches no listener and leaves mPreparing unchanged.
                    if (mDestroying || msg.arg1 == -10600) {
                        LogUtils.d(TAG, "do not show ErrorCode, return");
                        return;
                    }
                    boolean error_was_handled = false;
                    if (mErrorCode != 0) {
                        LogUtils.d(TAG, "Error from cache model; errorCode=" + mErrorCode);
                    }
                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mMediaPlayer, mErrorCode != 0 ? mErrorCode
                                : msg.arg1, msg.arg2, null);
                    }

                    if (mOnCompletionListener != null && !error_was_handled) {
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                    mPreparing = false;
                    return;

                // notiFilledProgress also posts here, with arg1 790 and the fill percentage in
                // arg2.
                case MEDIA_INFO:
                    if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING)
                        LogUtils.d(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");

                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    // No real default action so far.
                    return;
                // postEventFromNative has already decoded obj from UTF-8 bytes into a String.
                case MEDIA_DEP:
                    LogUtils.d(TAG, (String) msg.obj);
                    if (mOnDepInfoListener != null) {
                        mOnDepInfoListener.onDepInfo(mMediaPlayer, (String) msg.obj);
                    }
                    return;
                case MEDIA_VIDEO_START_SHOWING:
                    LogUtils.d(TAG, "MEDIA_VIDEO_START_SHOWING message!!!!!!!!");
                    if (mOnVideoStartShowingListener != null) {
                        mOnVideoStartShowingListener.onVideoStartShowing(mMediaPlayer);
                    }
                    return;
                // postEventFromNative turns an empty payload into "", so listeners normally get an
                // empty string; a null obj is passed on as null, and a non-String obj is ignored.
                case MEDIA_TIMED_TEXT:
                    if (mOnTimedTextListener != null) {
                        if (msg.obj == null) {
                            mOnTimedTextListener.onTimedText(mMediaPlayer, null);
                        } else {
                            if (msg.obj instanceof String) {
                                mOnTimedTextListener.onTimedText(mMediaPlayer, (String) msg.obj);
                            }
                        }
                    }
                    return;
                case MEDIA_NO_VIDEO_DATA:
                    LogUtils.d(TAG, "MEDIA_NO_VIDEO_DATA message!!!!!!!!");
                    if (mPlayerListener != null) {
                        mPlayerListener.onNoVideoData(mMediaPlayer);
                    }
                    return;
                case MEDIA_HAVE_VIDEO_DATA:
                    LogUtils.d(TAG, "MEDIA_HAVE_VIDEO_DATA message!!!!!!!!");
                    if (mPlayerListener != null) {
                        mPlayerListener.onHaveVideoData(mMediaPlayer);
                    }
                    return;
                // The Bundle comes from onCacheStatusInfo, which always fills both keys read
                // below.
                case MEDIA_CACHE_ERROR_TIPS:
                    if (mOnCacheStatusInfoListener == null || !(msg.obj instanceof Bundle)) {
                        return;
                    }
                    Bundle data = (Bundle) msg.obj;
                    int errorCode = data.getInt(HTTP_STATUS_CODE);
                    String errorDes = data.getString(ERROR_DES);
                    mOnCacheStatusInfoListener.onCacheStatusInfo(errorCode, errorDes, data);
                    return;
                // MEDIA_NETWORK_DISCONNECTION has no case of its own, so it ends up here as well.
                default:
                    LogUtils.d(TAG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }

    private boolean mStayAwake;
    /**
     * Set only by setDisplay and cleared by setSurface; keep-screen-on works only while a holder
     * is present.
     */
    private SurfaceHolder mSurfaceHolder;
    private boolean mScreenOnWhilePlaying;
    /**
     * Records whether the last surface given to native code was non-null, so setDisplay(null)
     * skips the native call when there is already no surface.
     */
    private boolean mHasSurface;
    /**
     * Created when the field is initialised, so it exists before native_setup can post anything.
     */
    EventHandler mEventHandler = new EventHandler(this, Looper.getMainLooper());

    /**
     * The underscore natives are wrapped by public methods that add cache-task and surface
     * bookkeeping around them.
     */
    private native void _prepareAsync() throws IllegalStateException;

    private native void _start() throws IllegalStateException;

    private native void _stop() throws IllegalStateException;

    private native void _pause() throws IllegalStateException;

    private native void _pause_player_and_download() throws IllegalStateException;

    private native void _set_pause_when_back() throws IllegalStateException;

    public native void setAudioStreamType(int streamType);

    private native void _release();

    private native void _reset();

    private native void _setVideoSurface(Surface surface);

    public native void nativeSetCachePlay(boolean isCachePlay);

    /**
     * Its return value is stored in the static mVersion and is what getVersion reports.
     */
    private static final native int native_init();

    /**
     * Gets a WeakReference to this player, which postEventFromNative dereferences, so the
     * reference held by native code does not by itself keep the player reachable.
     */
    private final native void native_setup(Object weakThiz, Object audioTrackCallBack, int videoType, int cpuCount);

    private native final int native_setRetransmitEndpoint(String addrString, int port);

    private final native void native_finalize();

    /**
     * varIndex is the value derived from headers in the Context/Uri overload of setDataSource.
     */
    public native void _setDataSource(String path, int varIndex)
            throws IOException, IllegalArgumentException, IllegalStateException;

    private native void _setDataSource(FileDescriptor fd, long offset, long length, int varIndex)
            throws IOException, IllegalArgumentException, IllegalStateException;

    public static native byte[] getFrameAtTime(Object weakThiz, String path, int timeUs, int[] outParams)
            throws IllegalArgumentException, IllegalStateException, IOException;

    public native void setVolume(float leftVolume, float rightVolume);

    public native void setLooping(boolean looping);

    public native boolean isLooping();

    /**
     * Used only by invoke, which rewinds the reply and turns a nonzero code into an exception.
     */
    private native final int native_invoke(Parcel request, Parcel reply);

    @Override
    public native boolean isPlaying();

    public native void prepare() throws IOException, IllegalStateException;

    @Override
    public native void seekTo(int msec) throws IllegalStateException;

    @Override
    public native int getVideoWidth();

    @Override
    public native int getVideoHeight();

    @Override
    public native int getCurrentPosition();

    @Override
    public native int getDuration();

    private static native void nativeSetMachineModel(String model);

    public static void setMachineModel(String model) {
        nativeSetMachineModel(model);
    }

    /**
     * Stops native playback only; the cache task keeps downloading until stopCacheTask or release.
     */
    @Override
    public void stop() throws IllegalStateException {
        _stop();
    }

    public static native void nativeSetCPUType(int cpuType);

    public static native void setAndroidSDKVersion(int sdkVersion);

    /**
     * Initialises the cache manager before the native library. It does not call native_setup;
     * newInstance does that through setupDecode. Each construction overwrites the static mVersion.
     */
    public WonderPlayer() throws Exception, Error {
        mStreamType = STREAM_TYPE_NOT_INIT;
        mIsUseFileCache = true;

        WonderCacheManager.init();
        mAudioTrackCallBack = new AudioTrackCallBack();
        mVersion = native_init();
        LogUtils.d(TAG, "wp version is " + mVersion);
    }

    /**
     * Returns -100 until some instance has run native_init, and otherwise the value from the most
     * recent one.
     */
    public static int getVersion() {
        return mVersion;
    }

    /**
     * audioType is passed through, but setupDecode does not read it.
     */
    public static WonderPlayer newInstance(int audioType, int videoType) throws Exception, Error {
        WonderPlayer self = new WonderPlayer();
        self.setupDecode(audioType, videoType);
        return self;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                LogUtils.d(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mScreenOnWhilePlaying && surface != null) {
            LogUtils.d(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        mSurfaceHolder = null;
        resumeFillBuffer();
        updateHasSurface(surface);
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
            resumeFillBuffer();
        } else {
            surface = null;
            if (mPreparing) {
                stopCacheTask();
                mPreparing = false;
            } else if (!isLiveStreaming()) {
                stopFillBuffer();
            }
        }
        if (mHasSurface || surface != null) {
            updateHasSurface(surface);
            _setVideoSurface(surface);
            updateSurfaceScreenOn();
        }
    }

    private void updateHasSurface(Surface surface) {
        mHasSurface = (surface != null);
    }

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {
        return IMediaPlayer.PlayerType.WONDER_PLAYER;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        _prepareAsync();
        mPreparing = true;
    }

    @Override
    public void prepareAsyncEx() throws IllegalStateException {
        prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        if (tmpTask != null) {
            tmpTask.resume(false);
        }
        _start();
    }

    @Override
    public void pause() throws IllegalStateException {
        LogUtils.d(TAG, "pause()");
        _pause();
        if (isFlvLiveStreaming()) {
            stopFillBuffer();
        }
    }

    @Override
    public void pause_player_and_download() throws IllegalStateException {
        LogUtils.d(TAG, "pause_player_and_download()");
        IWonderCacheTaskInter tmpTask = getCacheTask();
        if (tmpTask != null) {
            tmpTask.pause(false);
        }
        _pause_player_and_download();
    }

    @Override
    public void set_pause_when_back() throws IllegalStateException {
        _set_pause_when_back();
    }

    @Override
    public void release() {
        LogUtils.d(TAG, "release()");
        mDestroying = true;
        stopCacheTask();
        mEventHandler.removeCallbacksAndMessages(null);
        updateSurfaceScreenOn();
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedTextListener = null;
        _release();
        LogUtils.d(TAG, "WDP:WonderPlayer exited!!!!!!");
    }

    @Override
    public void reset() {
        LogUtils.d(TAG, "reset() do nothing !");
    }

    @Override
    public boolean isLiveStreaming() {
        return (mStreamType == STREAM_TYPE_OTHER_LIVING || mStreamType == STREAM_TYPE_FLV_LIVING);
    }

    public boolean isFlvLiveStreaming() {
        return (mStreamType == STREAM_TYPE_FLV_LIVING);
    }

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    @Override
    protected void finalize() {
    }

    @Override
    public String getData(int type) {
        LogUtils.d(TAG, "getData type =" + type);
        String data = "";
        switch (type) {
            case 12:
                data = isFlvLiveStreaming() ? "true" : "false";
                break;
            case 23:
                if (mStreamType == STREAM_TYPE_OTHER_LIVING) {
                    data = getAverageSpeed() + "";
                } else {
                    data = getCurrentSpeed() + "";
                }
                break;
            default:
                byte[] byteData = getQualityData(type);
                if (byteData != null) {
                    // Decoded with the platform default charset.
                    data = new String(byteData);
                }
                LogUtils.d(TAG, "getData return from WonderPlayer = " + data);
                if (type == 1 && "mpegts".equalsIgnoreCase(data)) {
                    IWonderCacheTaskInter tmpTask = getCacheTask();
                    if (tmpTask != null && tmpTask.getVideoType() == 0) {
                        data = "mpeg";
                    }
                }
                break;
        }
        return data;
    }

    private native byte[] getQualityData(int type);

    @Override
    public byte[] getByteData(int type) {
        return getQualityData(type);
    }

    @Override
    public void setVideoVolume(float left, float right) {
        if (mAudioTrackCallBack != null) {
            mAudioTrackCallBack.setVolume(left, right);
        }
    }

    @Override
    public void getMetadata(boolean update_only, boolean apply_filter) {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        LogUtils.d(TAG, "setDataSource(), headers = " + headers);
        LogUtils.d(TAG, "ua:" + (headers != null ? headers.get("user-agent") : "null"));

        mErrorCode = 0;
        mHeader = headers;
        int varIndex = -1;

        if (headers != null) {
            String result = headers.remove("varIndex");
            LogUtils.d(TAG, "varIndex:" + result);
            if (!TextUtils.isEmpty(result)) {
                // A non-numeric value throws NumberFormatException out of setDataSource.
                varIndex = Integer.parseInt(result);
                LogUtils.d(TAG, "Integer varIndex:" + varIndex);
            }
        }
        // -1 means no index was given; on this device check the value becomes -1024 instead.
        if (varIndex == -1 && DeviceUtils.isMT6577()) {
            varIndex = -1024;
        }
        final String scheme = uri.getScheme();
        if (scheme != null) {
            if (!scheme.equals("file") && !scheme.equals("http") && !scheme.equals("https")) {
                AssetFileDescriptor fd = null;
                try {
                    ContentResolver resolver = context.getContentResolver();
                    fd = resolver.openAssetFileDescriptor(uri, "r");
                    if (fd == null) {
                        return;
                    }
                } catch (Exception ex) {
                }
                if (fd != null) {
                    try {
                        // A negative declared length means the length is unknown, so the
                        // whole-file overload is used with offset 0.
                        if (fd.getDeclaredLength() < 0) {
                            setDataSource(fd.getFileDescriptor(), varIndex);
                        } else {
                            setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength(), varIndex);
                        }
                    } catch (SecurityException ex) {
                        throw ex;
                    } catch (IOException ex) {
                        throw ex;
                    } finally {
                        if (fd != null) {
                            // The descriptor is closed once the native call returns or throws.
                            fd.close();
                        }
                    }
                    return;
                }
            }
        }
        mVideoURL = uri.toString();
        String tmpValue = null;
        if (mVideoURL.length() > 6 && mVideoURL.substring(0, 6).equalsIgnoreCase("mms://")) {
            int flagIndex = mVideoURL.indexOf("://");
            String firstStr = mVideoURL.substring(0, flagIndex);
            String endStr = mVideoURL.substring(flagIndex);
            tmpValue = firstStr + "t" + endStr;

            LogUtils.d(TAG, "flagIndex=" + flagIndex + ",firstStr=" + firstStr + ",endStr=" + endStr + ",mmsUrl="
                    + tmpValue);
        }
        // For any URL other than mms, tmpValue is still null here, so the original string is used.
        if (TextUtils.isEmpty(tmpValue)) {
            tmpValue = uri.toString();
        }
        _setDataSource(tmpValue, varIndex);
    }

    private static boolean availableMimeTypeForExternalSource(String mimeType) {
        if (mimeType == MEDIA_MIMETYPE_TEXT_SUBRIP) {
            return true;
        }
        return false;
    }

    /**
     * Passes offset 0 and a very large length, so the whole descriptor is read.
     */
    public void setDataSource(FileDescriptor fd, int varIndex) throws IOException, IllegalArgumentException,
            IllegalStateException {
        // intentionally less than LONG_MAX
        setDataSource(fd, 0, 0x7ffffffffffffffL, varIndex);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length, int varIndex) throws IOException,
            IllegalArgumentException, IllegalStateException {
        _setDataSource(fd, offset, length, varIndex);
    }

    /**
     * Rewinds reply before checking the code, so callers read it from the start; a nonzero native
     * code becomes a RuntimeException.
     */
    public void invoke(Parcel request, Parcel reply) {
        int retcode = native_invoke(request, reply);
        reply.setDataPosition(0);
        if (retcode != 0) {
            throw new RuntimeException("failure code: " + retcode);
        }
    }

    /**
     * Static, so native code can call it with only the weak reference it got in native_setup.
     * Events for a player that has already been collected are dropped. It can run on any thread
     * because the handler moves delivery to the main thread.
     */
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        LogUtils.d(TAG, "postEventFromNative, what=" + what + ",arg1=" + arg1 + ",arg2=" + arg2 + ",obj=" + obj);
        WonderPlayer mp = (WonderPlayer) ((WeakReference) weakThiz).get();
        if (mp == null) {
            return;
        }
        if (mp.mEventHandler != null) {
            Message m;
            // For timed text and dependency info, obj is a byte array and arg1 is the number of
            // bytes to decode as UTF-8; for timed text, an arg1 of 0 becomes an empty string.
            if (what == MEDIA_TIMED_TEXT) {
                if (arg1 == 0) {
                    m = mp.mEventHandler.obtainMessage(what, arg1, arg2, "");
                } else {
                    byte[] sent = (byte[]) obj;
                    String strData = EncodingUtils.getString(sent, 0, arg1, "UTF-8");
                    m = mp.mEventHandler.obtainMessage(what, arg1, arg2, strData);
                }
            } else if (what == MEDIA_DEP) {
                byte[] sent = (byte[]) obj;
                String strData = EncodingUtils.getString(sent, 0, arg1, "UTF-8");
                LogUtils.d(TAG, strData);
                m = mp.mEventHandler.obtainMessage(what, arg1, arg2, strData);
            } else {
                m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            }
            mp.mEventHandler.sendMessage(m);
        }
    }

    IMediaPlayerInter.OnPreparedListener mOnPreparedListener;

    /**
     * Read and written only by native code.
     */
    private long mListenerContext; // accessed by native methods

    @Override
    public void setOnPreparedListener(IMediaPlayerInter.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    IMediaPlayerInter.OnCompletionListener mOnCompletionListener;

    @Override
    public void setOnCompletionListener(IMediaPlayerInter.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    IMediaPlayerInter.OnBufferingUpdateListener mOnBufferingUpdateListener;

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayerInter.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    IMediaPlayerInter.OnSeekCompleteListener mOnSeekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(IMediaPlayerInter.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    IMediaPlayerInter.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayerInter.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    private IMediaPlayerInter.OnTimedTextListener mOnTimedTextListener;

    @Override
    public void setOnTimedTextListener(IMediaPlayerInter.OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    private IMediaPlayerInter.OnDepInfoListener mOnDepInfoListener;

    @Override
    public void setOnDepInfoListener(IMediaPlayerInter.OnDepInfoListener listener) {
        mOnDepInfoListener = listener;
    }

    IMediaPlayerInter.OnErrorListener mOnErrorListener;

    @Override
    public void setOnErrorListener(IMediaPlayerInter.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    IMediaPlayerInter.OnInfoListener mOnInfoListener;

    IMediaPlayerInter.OnVideoStartShowingListener mOnVideoStartShowingListener;

    @Override
    public void setOnVideoStartShowingListener(IMediaPlayerInter.OnVideoStartShowingListener listener) {
        mOnVideoStartShowingListener = listener;
    }

    @Override
    public void setPlayerListener(IMediaPlayerInter.PlayerListener listener) {
        mPlayerListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayerInter.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * Public error and info codes that listeners may see in their what and extra arguments.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * Posted by onCacheStatusInfo; its value sits among the handler's message codes, next to
     * MEDIA_NETWORK_DISCONNECTION.
     */
    static final int MEDIA_CACHE_ERROR_TIPS = 12;
    static final int MEDIA_DEP = 400;

    public static final int MEDIA_INFO_UNKNOWN = 1;

    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    public static final int MEDIA_INFO_BUFFERING_START = 701;

    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";

    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;

    /**
     * Values of msg.what that postEventFromNative, setBufferPercent, notiFilledProgress and
     * onCacheStatusInfo post and that EventHandler switches on.
     */
    static final int MEDIA_NOP = 0; // interface test message
    static final int MEDIA_PREPARED = 1;
    static final int MEDIA_PLAYBACK_COMPLETE = 2;
    static final int MEDIA_BUFFERING_UPDATE = 3;
    static final int MEDIA_SEEK_COMPLETE = 4;
    static final int MEDIA_SET_VIDEO_SIZE = 5;
    static final int MEDIA_VIDEO_START_SHOWING = 6;
    static final int MEDIA_SEEK_START = 7;
    static final int MEDIA_SEEK_COMPLETE_SHOWING = 8;
    static final int MEDIA_TIMED_TEXT = 99;
    static final int MEDIA_ERROR = 100;
    static final int MEDIA_INFO = 200;
    static final int MEDIA_NO_VIDEO_DATA = 9;
    static final int MEDIA_HAVE_VIDEO_DATA = 10;
    static final int MEDIA_NETWORK_DISCONNECTION = 11;
    /**
     * Set by release and never cleared, so startDownload refuses work afterwards, and errors and
     * newly created tasks are discarded.
     */
    private boolean mDestroying;

    /**
     * Static and shared by all instances, holding whatever the last native_init returned.
     */
    private static int mVersion = -100;

    /**
     * Values that MEDIA_PREPARED delivers in arg1 and that mStreamType holds.
     */
    private static final int STREAM_TYPE_NOT_INIT = -100;
    private static final int STREAM_TYPE_NOT_LIVING = 0;
    private static final int STREAM_TYPE_OTHER_LIVING = 1;
    private static final int STREAM_TYPE_FLV_LIVING = 2;

    /**
     * Fallback for isUseFileCache while there is no task; stopCacheTask updates it from the task
     * it detaches.
     */
    private boolean mIsUseFileCache;
    private String mVideoCacheDir = null;
    /**
     * True from prepareAsync until MEDIA_PREPARED or MEDIA_ERROR; setDisplay(null) uses it to
     * decide whether to stop the whole cache task.
     */
    boolean mPreparing = false;

    private String mVideoURL = "";

    private static final int INVOKE_ID_GET_TRACK_INFO = 1;
    private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE = 2;
    private static final int INVOKE_ID_ADD_EXTERNAL_SOURCE_FD = 3;
    private static final int INVOKE_ID_SELECT_TRACK = 4;
    private static final int INVOKE_ID_DESELECT_TRACK = 5;
    private static final int INVOKE_ID_SET_VIDEO_SCALE_MODE = 6;
    /**
     * Keys under which onCacheStatusInfo stores the code and description that the handler reads
     * back.
     */
    private static final String HTTP_STATUS_CODE = "httpStatusCode";
    private static final String ERROR_DES = "errorDes";

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    /**
     * Copied from the cache task by onCacheInfo and returned by both getJumpUrl overloads.
     */
    private String mJumpUrl = null;
    /**
     * Running total of bytes returned by fillBuffer; no method here resets it, so progress notices
     * stop for good once it passes 2 MiB.
     */
    private long mBufferFilledSize = 0;

    /**
     * -1 until the first progress notice, which lets notiFilledProgress skip its time check on
     * that first notice.
     */
    private long mLastNotifiedTime = -1;
    private int mNotifiedFilledSize = 0;
    private int mCacheEnoughSize = 512 * 1024;

    /**
     * -1 until onCacheInfo copies the task's HTTP status.
     */
    private int mHttpStatus = -1;

    /**
     * Zero means no recorded error. Cache and detection callbacks, fillBuffer and seek set it,
     * setDataSource clears it, and MEDIA_ERROR reports it in place of the native code.
     */
    int mErrorCode = 0;
    private String mExepStack = "";
    private Map<String, String> mHeader;

    private boolean mIsSupportResume = true;
    private long mFileSize = -1;

    /**
     * Checked on every fillBuffer loop pass. stopFillBuffer sets it; seek, startDownload,
     * resumeCacheTask and resumeFillBuffer clear it.
     */
    private boolean mStopFillBuffer = false;
    /**
     * Reported to the cache manager through getPriority and updated by onActiveChanged.
     */
    private boolean mIsActive = true; // by default, Active is true.

    /**
     * Three separate monitors guard the cache task reference, the wait for type detection and the
     * wait for new data, so a waiting fillBuffer never holds the task lock.
     */
    private Object mCacheTaskLockObj = new Object();
    private Object mVideoTypeDetectorLock = new Object();
    /**
     * Non-null while type detection runs; fillBuffer waits on mVideoTypeDetectorLock as long as it
     * is set.
     */
    private VideoTypeDetector mVideoTypeDetector;

    private Object mVideoFillBufferLock = new Object();

    IMediaPlayerInter.PlayerListener mPlayerListener;

    /**
     * Accessed only under mCacheTaskLockObj, through getCacheTask, initCacheTask and
     * destroyCacheTask.
     */
    private IWonderCacheTaskInter mCacheTask;
    /**
     * Zero stops EventHandler from dispatching; native code reads and writes it.
     */
    long mNativeContext; // accessed by native methods

    private IMediaPlayerInter.IOnCacheStatusInfoListener mOnCacheStatusInfoListener;
    /**
     * Updated from the "downloaded" entry of each non-null Bundle passed to onCacheStatusInfo.
     */
    private long mDownloadedLen;
    /**
     * Set from MEDIA_PREPARED; it decides the live-stream branches in setDisplay, pause, getData
     * and reqStopCacheTask.
     */
    int mStreamType = STREAM_TYPE_NOT_INIT;

    private boolean isVideoScalingModeSupported(int mode) {
        return (mode == VIDEO_SCALING_MODE_SCALE_TO_FIT || mode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    }

    public static void setCPUType(int t) {
        nativeSetCPUType(t);
    }

    @Override
    public void setupDecode(int audioType, int videoType) {
        int coreNum = CpuInfoUtils.getCpuCount();
        native_setup(new WeakReference(this), mAudioTrackCallBack, videoType, coreNum);
    }

    public String getVideoURL() {
        return mVideoURL;
    }

    @Override
    public void setOnUpdateSurfaceListener(IMediaPlayerInter.OnUpdateSurfaceListener listener) {
    }

    @Override
    public int getHttpStatus() {
        return mHttpStatus;
    }

    @Override
    public String getJumpUrl(String url) {
        LogUtils.d(TAG, "getJumpUrl : jumpUrl = " + mJumpUrl);
        return mJumpUrl;
    }

    @Override
    public String getJumpUrl(Object header) {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpurl) {
        mJumpUrl = jumpurl;
        LogUtils.d(TAG, "setJumpUrl : jumpUrl = " + mJumpUrl);
    }

    public void setHttpStatus(int status) {
        mHttpStatus = status;
    }

    /**
     * Posts MEDIA_BUFFERING_UPDATE with the value in arg1; onCacheCompletion posts 100 and
     * onCacheProgress posts its speed argument.
     */
    public void setBufferPercent(int percent) {
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(MEDIA_BUFFERING_UPDATE, percent, 0, null);
            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    public long getConnTime() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.getLastestConnectTime() : -1;
    }

    public String getConnException() {
        return mExepStack;
    }

    @Override
    public long getDownloadedSize() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.getDownloadedSize() : 0;
    }

    @Override
    public long getDownloadCostTime() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.getCostTime() : 0;
    }

    public void setSupportResume(boolean resume) {
        mIsSupportResume = resume;
    }

    public boolean getSupportResume() {
        return mIsSupportResume;
    }

    public void setFileSize(long size) {
        mFileSize = size;
    }

    @Override
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Returns -1 while there is no cache task, as do getAverageSpeed, getRemainingSize and
     * getCacheReadPosition.
     */
    @Override
    public int getCurrentSpeed() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.updateCurrentSpeed() : -1;
    }

    public int getAverageSpeed() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.getAverageSpeed() : -1;
    }

    public long getRemainingSize() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.getRemainingSize() : -1;
    }

    @Override
    public long getCacheReadPosition() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.getReadPos() : -1;
    }

    public boolean isUseFileCache() {
        IWonderCacheTaskInter tmpTask = getCacheTask();
        return tmpTask != null ? tmpTask.isUseFileCache() : mIsUseFileCache;
    }

    /**
     * Returns -1 only after release has begun and 0 in every other case, even if no task was made.
     * An existing task for the URL is attached and rewound; an explicit type creates a new task;
     * otherwise a type the manager knows is used; failing that, detection starts once. While
     * detection runs, fillBuffer blocks until onWonderCacheTaskCreated, onDetectTypeError or
     * stopFillBuffer clears the detector.
     */
    public int startDownload(String url, String fullPath, String dirPath, int isM3u8) {
        if (mDestroying)
            return -1;
        LogUtils.d(TAG, "important time  startDownload:" + url + ", isM3u8:" + isM3u8);
        mStopFillBuffer = false;

        com.tencent.mtt.video.internal.wc.WonderCacheManager cm = VideoManager.getInstance().getWonderCacheManager();
        IWonderCacheTaskInter tmpTask = cm.findWonderCacheTaskWithAttachOwnder(url, this);
        if (tmpTask != null) {
            int segNum = 0;
            // HLS tasks restart from segment -1
            if (tmpTask.getVideoType() == 1) {
                segNum = -1;
            }
            tmpTask.seek(segNum, 0, 0);
            // Reports the reused task's metadata at once and wakes fillBuffer, because no fresh
            // connection will call onCacheInfo.
            onCacheInfo(tmpTask);
        } else if (isM3u8 != -1) {
            // -2 drops the Referer header from mHeader itself, so this task and any later ones are
            // created without it.
            if (isM3u8 == -2 && mHeader != null) {
                mHeader.remove("Referer");
            }
            createNewCacheTask(url, fullPath, dirPath, isM3u8);
        } else {
            int videoType = VideoManager.getInstance().getWonderCacheManager().getVideoType(url);
            if (videoType != -1) {
                createNewCacheTask(url, fullPath, dirPath, videoType);
            } else {
                if (mVideoTypeDetector == null) {
                    // Posts a status notice before detection starts; the same code is not posted
                    // again until a different code arrives.
                    onCacheStatusInfo(-21035, null, null);
                    mVideoTypeDetector = VideoTypeDetectorManager.getInstance().startDetectVideoType(url,
                            (IVideoTypeDetectTaskOwner) this, mHeader, null, null);
                }
            }
        }
        return 0;
    }

    /**
     * isM3u8 carries whichever video type the caller settled on. An empty dirPath falls back to
     * the host's video cache directory. The new task is marked as master and stored at once, so
     * fillBuffer can read from it.
     */
    private void createNewCacheTask(String url, String fullPath, String dirPath, int isM3u8) {
        com.tencent.mtt.video.internal.wc.WonderCacheManager cm = VideoManager.getInstance().getWonderCacheManager();
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
        }
        Bundle data = new Bundle();
        data.putBoolean("isMaster", true);
        IWonderCacheTask task = cm.createCacheTask(isM3u8, url, fullPath, dirPath, mHeader, this, data);
        initCacheTask(task);
    }

    /**
     * Replaces the reference without stopping any earlier task.
     */
    private void initCacheTask(IWonderCacheTask task) {
        synchronized (mCacheTaskLockObj) {
            mCacheTask = (IWonderCacheTaskInter) task;
        }
    }

    /**
     * The URL is used only to stop an FLV live preload; task and ownerObject are not read.
     */
    public void reqStopCacheTask(String url, int task, Object ownerObject) {
        if (isFlvLiveStreaming()) {
            PreloadManager.getInstance().stopPreloadVideo(url);
        }
        IWonderCacheTaskInter tmpTask = getCacheTask();
        if (tmpTask != null) {
            stopCacheTask();
        }
    }

    /**
     * Stops filling first so blocked fillBuffer calls wake up, then detaches the task under the
     * lock so the next loop pass sees null and returns -2. It keeps the task's file-cache flag for
     * isUseFileCache, then stops the task on the async executor instead of the calling thread.
     */
    public void stopCacheTask() {
        LogUtils.d(TAG, "stopCacheTask");
        stopFillBuffer();
        final IWonderCacheTaskInter cacheTaskInter = destroyCacheTask();
        if (cacheTaskInter != null) {
            mIsUseFileCache = cacheTaskInter.isUseFileCache();
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getWonderCacheMgr().stopCacheTask(cacheTaskInter, WonderPlayer.this);
                }
            });
        }
    }

    /**
     * Reads and clears the reference in one locked step, so only one caller gets a given task to
     * stop.
     */
    private IWonderCacheTaskInter destroyCacheTask() {
        synchronized (mCacheTaskLockObj) {
            IWonderCacheTaskInter tmpTask = mCacheTask;
            mCacheTask = null;
            return tmpTask;
        }
    }

    private IWonderCacheTaskInter getCacheTask() {
        synchronized (mCacheTaskLockObj) {
            return mCacheTask;
        }
    }

    @Override
    public void pauseCacheTask(final boolean networkChanged) {
        final IWonderCacheTaskInter cacheTask = getCacheTask();
        if (cacheTask != null) {
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    cacheTask.pause(networkChanged);
                }
            });
        }
    }

    @Override
    public void resumeCacheTask(boolean resume) {
        mStopFillBuffer = false;
        final IWonderCacheTaskInter cacheTask = getCacheTask();
        if (cacheTask != null) {
            cacheTask.resume(resume);
        }
        notifyFillBuffer();
    }

    /**
     * Also clears the detector and notifies its monitor, so a fillBuffer blocked on detection
     * proceeds, sees the flag and returns -2.
     */
    public void stopFillBuffer() {
        LogUtils.d(TAG, "stopFillBuffer");
        mStopFillBuffer = true;
        synchronized (mVideoTypeDetectorLock) {
            mVideoTypeDetector = null;
            try {
                mVideoTypeDetectorLock.notifyAll();
            } catch (Exception e) {

            }
        }
        notifyFillBuffer();
    }

    /**
     * Only clears the flag; it wakes no waiter, but waitForData's 100 ms timeout lets loops see
     * the change.
     */
    public void resumeFillBuffer() {
        LogUtils.d(TAG, "resumeFillBuffer");
        mStopFillBuffer = false;
    }

    /**
     * Returns the bytes copied (at most bufferLen), 0 at cache end, -1 on data error, -2 when
     * stopped or without a task, -3 on network switch, -4 on discontinuity, and -5 or -6 when a
     * key is needed with or without IV. Once some bytes are copied, any negative task result
     * returns that partial count instead. Example: bufferLen 4096, the task gives 1000, then 0
     * (wait), then 3096, so 4096 is returned.
     */
    public int fillBuffer(byte[] bytes, int bufferLen) {
        int offset = 0;
        int ret = 0;

        // Waits with no timeout while detection is in progress, until onWonderCacheTaskCreated,
        // onDetectTypeError or stopFillBuffer notifies.
        synchronized (mVideoTypeDetectorLock) {
            if (mVideoTypeDetector != null) {
                try {
                    mVideoTypeDetectorLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        while (offset < bufferLen) {
            // The task is fetched again on each pass, so a stopCacheTask or a replacement on
            // another thread takes effect mid-fill.
            IWonderCacheTaskInter tmpTask = getCacheTask();
            if (tmpTask == null) {
                LogUtils.d(TAG, "fillbuffer can't found task, the cachetask has stopped,return -2");
                return -2;
            }
            if (mStopFillBuffer || tmpTask.getState() == IWonderCacheTaskInter.TaskState.State_Stop) {
                LogUtils.d(TAG, "fillBuffer mStopFillBuffer = " + mStopFillBuffer + ",return -2");
                return -2;
            }
            ret = tmpTask.fillBuffer(bytes, offset, bufferLen - offset);
            if (ret > 0) {
                offset += ret;
                mBufferFilledSize += ret;
                notiFilledProgress();
            } else if (ret == 0) {
                // No data yet: waits up to 100 ms or until a cache callback notifies, then loops.
                waitForData();
            } else {
                if (offset > 0) { // already receive some buf, ret it;
                    break;
                }
                switch (ret) {
                    case -1:
                        LogUtils.d(TAG, "fillBuffer Cache end  return 0");
                        return 0;
                    case -2:
                        LogUtils.d(TAG, "fillBuffer FILL_BUF_DAT_ERROR  return -1");
                        return -1;
                    case -3:
                        // still fill buffer now
                        LogUtils.d(TAG, "fillBuffer FILL_BUF_M3U8_SWITCH_TS ");
                        break;
                    case -4:
                        LogUtils.d(TAG, "fillBuffer FILL_BUF_DISCONTINUITY  return -4");
                        return -4;
                    case -5:
                        LogUtils.d(TAG, "fillBuffer FILL_BUF_ERROR_BY_NET_SWITCH  return -3");
                        return -3;
                    case -6:
                        LogUtils.d(TAG, "fillBuffer need a key with iv  return -5");
                        return -5;
                    case -7:
                        LogUtils.d(TAG, "fillBuffer need a key without iv return -6");
                        return -6;
                    // Recording the code makes a later MEDIA_ERROR report it instead of the native
                    // one.
                    default:
                        LogUtils.e(TAG, new Exception("Can't reach the code"));
                        mErrorCode = -21055;
                        return -1;
                }

            }
        }
        LogUtils.d(TAG, "fillbuffer return offset=" + offset);
        return offset;
    }

    /**
     * The 100 ms cap keeps fillBuffer checking the stop flag and the task even if no notify
     * arrives.
     */
    private void waitForData() {
        synchronized (mVideoFillBufferLock) {
            try {
                LogUtils.d(TAG, "mVideoFillBufferLock wait for data");
                mVideoFillBufferLock.wait(100);
                LogUtils.d(TAG, "mVideoFillBufferLock wait for data wake up");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataReceived(int bytes) {
        notifyFillBuffer();
    }

    private void notifyFillBuffer() {
        synchronized (mVideoFillBufferLock) {
            try {
                mVideoFillBufferLock.notifyAll();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends a notice only while fewer than 2 MiB have been filled, after at least 50 KiB more
     * since the last notice, and at least 200 ms after it. The threshold is 512 KiB for video type
     * 0 and 256 KiB otherwise. Percent is filled*90/threshold, for example 131072*90/262144 = 45,
     * and becomes -2 once the threshold is reached. Notices stop once the last notified size
     * passes the threshold.
     */
    private void notiFilledProgress() {
        if (mBufferFilledSize > 2 * 1024 * 1024)
            return;

        if (mBufferFilledSize - mNotifiedFilledSize < 50 * 1024)
            return;

        if (mLastNotifiedTime > 0 && SystemClock.elapsedRealtime() - mLastNotifiedTime < 200)
            return;

        int percent = -1;
        IWonderCacheTaskInter tmpTask = getCacheTask();
        if (tmpTask != null && tmpTask.getVideoType() == 0) {
            mCacheEnoughSize = 512 * 1024;
        } else {
            mCacheEnoughSize = 256 * 1024;
        }

        if (mNotifiedFilledSize <= mCacheEnoughSize) {
            if (mBufferFilledSize >= 0 && mBufferFilledSize < mCacheEnoughSize) {
                percent = (int) (mBufferFilledSize * 90 / mCacheEnoughSize);
            } else if (mBufferFilledSize >= mCacheEnoughSize) {
                percent = -2;
            }

            LogUtils.d(TAG, "notiFilledProgress MEDIA_BUFFERING_UPDATE percent = " + percent + " mCacheEnough ="
                    + mCacheEnoughSize);
            Message msg = mEventHandler
                    .obtainMessage(MEDIA_INFO, 790, percent, this);
            mEventHandler.sendMessage(msg);
            mNotifiedFilledSize = (int) mBufferFilledSize;
            mLastNotifiedTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Always returns 0 and copies nothing.
     */
    public int fillBufferForPic(byte[] bytes, int bufferLen) {
        return 0;
    }

    /**
     * Clears the stop flag so filling can resume after the seek. Without a task it returns -1, and
     * the size query also records -21054 so the next MEDIA_ERROR reports it; otherwise it returns
     * the task's seek result.
     */
    public long seek(int segNum, long pos, int whence) {
        LogUtils.d(TAG, "seek  segNum=" + segNum + ",segPos=" + pos + ",whence=" + whence);
        mStopFillBuffer = false;
        long ret = -1;

        IWonderCacheTaskInter tmpTask = getCacheTask();
        if (tmpTask != null) {
            // whence 65536 asks for the total size
            if (65536 == whence) {
                long contentLength = tmpTask.getContentLength();
                LogUtils.d(TAG, "contentLength:" + contentLength);
                return contentLength;
            } else {
                ret = tmpTask.seek(segNum, pos, whence);
            }

        } else {
            if (65536 == whence) {
                mErrorCode = -21054;
            }
        }

        return ret;
    }

    /**
     * Always returns 0.
     */
    public long seekForPic(int segNum, long pos, int whence) {
        return 0;
    }

    /**
     * Flag 1 returns the task's jump URL, or its URL when that is empty. Flag 2 returns the
     * current IV, only for video type 1. Other flags, or no task, give "".
     */
    public String getInfo(String url, int flag) {
        LogUtils.d(TAG, "getInfo() url=" + url + ",type=" + flag);
        String strRet = "";
        IWonderCacheTaskInter tmpTask = getCacheTask();
        if (tmpTask == null) {
            return strRet;
        }

        switch (flag) {
            case 1:
                strRet = tmpTask.getJumpUrl();
                if (TextUtils.isEmpty(strRet)) {
                    strRet = tmpTask.getUrl();
                }
                LogUtils.d(TAG, "getInfo() jumpurl=" + strRet);
                break;
            case 2:
                if (tmpTask.getVideoType() == 1) {
                    strRet = tmpTask.getCurrentIV();
                }
                break;
            default:
                break;
        }

        return strRet;
    }

    public native int getCurAudioTrackIdx();

    public native Object[] getValidAudioTrackTitles();

    /**
     * Return Title Name of Audio Track
     * @return Title Array of Audio Track
     */
    @Override
    public Object[] getValidAudioTrackTitlesWrap() {
        try {
            return getValidAudioTrackTitles();
        } catch (UnsatisfiedLinkError ule) {
            LogUtils.e(TAG, ule);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return null;
    }

    @Override
    public int getCurAudioTrackIdxWrap() {
        try {
            return getCurAudioTrackIdx();
        } catch (UnsatisfiedLinkError ule) {
            LogUtils.e(TAG, ule);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return -1;
    }

    @Override
    public boolean setAudioTrack(int index) {
        return setSwitchStream(2, index);
    }

    @Override
    public boolean setSwitchStream(int type, int index) {
        try {
            return setStreamIdx(type, index);
        } catch (UnsatisfiedLinkError ule) {
            LogUtils.e(TAG, ule);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return false;
    }

    private native boolean setStreamIdx(int type, int index);

    @Override
    public void onWonderCacheTaskCreated(IWonderCacheTask task) {
        LogUtils.d(TAG, "important time onWonderCacheTaskCreated");
        initCacheTask(task);

        synchronized (mVideoTypeDetectorLock) {
            this.mVideoTypeDetector = null;
            try {
                mVideoTypeDetectorLock.notifyAll();
            } catch (Exception e) {

            }
        }

        LogUtils.d(TAG, "onWonderCacheTaskCreated mDestroying = " + mDestroying);
        if (mDestroying) {
            stopCacheTask();
        }
    }

    @Override
    public int getPriority() {
        return mIsActive ? 2 : 1;
    }

    @Override
    public boolean supportParallelDownload() {
        return false;
    }

    @Override
    public boolean canMemoryCache() {
        return true;
    }

    @Override
    public void onDetectTypeError(int errorCode, String errorString) {
        mExepStack = errorString;
        mErrorCode = errorCode;

        synchronized (mVideoTypeDetectorLock) {
            this.mVideoTypeDetector = null;
            try {
                mVideoTypeDetectorLock.notifyAll();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public IWonderCacheTaskOwner getTaskOwner() {
        return this;
    }

    @Override
    public int getOwnType() {
        return 2;
    }

    @Override
    public void onActiveChanged(boolean active) {
        this.mIsActive = active;
    }

    @Override
    public void onCacheStatusInfo(int code, String detail, Bundle data) {
        if (data != null) {
            mDownloadedLen = data.getLong("downloaded");
        }
        if (mCacheStatusCode != code) {
            if (data == null) {
                data = new Bundle();
            }
            mCacheStatusCode = code;
            LogUtils.d(TAG, "httpStatusCode = " + code);
            data.putInt(HTTP_STATUS_CODE, code);
            data.putString(ERROR_DES, detail);
            mEventHandler.obtainMessage(MEDIA_CACHE_ERROR_TIPS, data).sendToTarget();
        }
    }

    @Override
    public void onCacheInfo(IWonderCacheTask task) {
        long contentLength = task.getContentLength();
        boolean isSupportResume = task.isSupportResume();
        int httpStatus = task.getHttpStatus();
        setHttpStatus(httpStatus);
        setSupportResume(isSupportResume);
        setFileSize(contentLength);
        setJumpUrl(task.getJumpUrl());
        notifyFillBuffer();
    }

    @Override
    public void onCacheError(IWonderCacheTask task, int errorCode, String errString) {
        LogUtils.d(TAG, "onCacheError errorCode:" + errorCode + ",errorDes:" + errString);
        if (errorCode != -21051) {
            mExepStack = errString;
            mErrorCode = errorCode;
        }
        notifyFillBuffer();
    }

    @Override
    public void onCacheCompletion(IWonderCacheTask task, long totalReceivedBytes, long duration, boolean isLengthDirty) {
        LogUtils.d(TAG, "onCacheCompletion:" + totalReceivedBytes + "/" + duration);
        setBufferPercent(100);
        notifyFillBuffer();
    }

    @Override
    public void onCacheProgress(IWonderCacheTask task, int bufferPercent, long bandwidth, int speed) {
        setBufferPercent(speed);
    }

    @Override
    public long getRealTimeDownloadedLen() {
        return mDownloadedLen;
    }

    @Override
    public void setOnCacheStatusInfoListener(IMediaPlayerInter.IOnCacheStatusInfoListener listener) {
        mOnCacheStatusInfoListener = listener;
    }

}
