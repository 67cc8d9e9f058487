package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

/**
 * The player API shared by the system player, the Wonder player and the TVK player, with the
 * listeners through which they report back.
 */
public interface IMediaPlayerInter {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayerInter mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayerInter mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayerInter mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayerInter mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayerInter mp, int width, int height);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable e);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayerInter mp, int what, int extra);
    }

    interface OnVideoStartShowingListener {
        void onVideoStartShowing(IMediaPlayerInter mp);
    }

    interface PlayerListener {
        void onHaveVideoData(IMediaPlayerInter mp);

        void onNoVideoData(IMediaPlayerInter mp);
    }

    interface OnUpdateSurfaceListener {
        void onUpdateSurface(IMediaPlayer.PlayerType pType, int toType, int what, int varIndex);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayerInter mp, String text);
    }

    interface OnDepInfoListener {
        void onDepInfo(IMediaPlayerInter mp, String codecStatData);
    }

    interface IOnCacheStatusInfoListener {
        void onCacheStatusInfo(int statusCode, String message, Bundle info);
    }

    interface IOnMediaPlayerCreatedListener {
        void onMediaPlayerCreated();
    }

    interface ITvkAdvListener {
        void onTvkAdvEvent(int action, Bundle msg);
    }

    boolean isLiveStreaming();
    IMediaPlayer.PlayerType getPlayerType();
    void setDisplay(SurfaceHolder sh);
    void setSurface(Surface surface);
    void setWakeMode(Context context, int mode);
    void setOnMediaPlayerCreatedListener(IOnMediaPlayerCreatedListener l);
    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    void prepareAsync() throws IllegalStateException;
    void prepareAsyncEx() throws IllegalStateException;
    void getMetadata(boolean update_only, boolean apply_filter);
    void start();
    void stop();
    void pause();
    void pause_player_and_download();
    void set_pause_when_back();
    void release();
    void reset();
    boolean isPlaying();
    void seekTo(int msec);
    int getCurrentPosition();
    int getDuration();
    void setupDecode(int hwMode, int thumbnailMode);
    int getVideoWidth();
    int getVideoHeight();
    String getData(int type);
    byte[] getByteData(int type);
    boolean setSwitchStream(int mofIdx, int newId);
    void setScreenOnWhilePlaying(boolean screenOn);
    void setOnPreparedListener(OnPreparedListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnVideoStartShowingListener(OnVideoStartShowingListener l);
    void setPlayerListener(PlayerListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnUpdateSurfaceListener(OnUpdateSurfaceListener l);
    void setOnTimedTextListener(OnTimedTextListener l);
    void setOnDepInfoListener(OnDepInfoListener l);
    void onActiveChanged(boolean active);
    void setOnCacheStatusInfoListener(IOnCacheStatusInfoListener l);
    IMediaPlayer.DecodeType getCurPlayerDecodeType();
    long getCacheReadPosition();
    int getCurAudioTrackIdxWrap();
    long getFileSize();
    int getCurrentSpeed();
    String getJumpUrl(Object args);
    Object[] getValidAudioTrackTitlesWrap();
    long getConnTime();
    void pauseCacheTask(boolean pause);
    long getDownloadedSize();
    long getDownloadCostTime();
    int getHttpStatus();
    long getRealTimeDownloadedLen();
    boolean setAudioTrack(int idx);
    void resumeCacheTask(boolean network_changed);
    long getPlayTime();
    void setVideoVolume(float left, float right);
    Object misCallMothed(int type, Bundle data);
    void setTvkAdvViewContainer(ViewGroup adv_container);
    void setTvkAdvListener(ITvkAdvListener playerListener);
}
