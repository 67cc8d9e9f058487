/*
 * Implements IMediaPlayerInter with every method doing nothing and returning a fixed default of
 * false, null, 0 or -1. It never holds state, fires callbacks or throws.
 */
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
 * Since nothing is stored, setters have no effect on any later getter; for example, seekTo
 * followed by getCurrentPosition still reads 0.
 */
public class MediaPlayerBase implements IMediaPlayerInter{

    @Override
    public boolean isLiveStreaming() {
        return false;
    }

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {
        // Returns null, so callers that switch on the player type must handle null.
        return null;
    }

    /**
     * The holder and surface are dropped, so no video is ever drawn.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
        
    }

  
    @Override
    public void setWakeMode(Context context, int mode) {
        
    }
    
    @Override
    public void setOnMediaPlayerCreatedListener(IOnMediaPlayerCreatedListener l){
    }


    /**
     * Ignores the URI and headers and never throws any of the exceptions it declares.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        
    }

    /**
     * Neither prepare call ever results in a prepared callback, because the listener setters keep
     * nothing.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        
    }

    @Override
    public void prepareAsyncEx() throws IllegalStateException {
        
    }

    @Override
    public void getMetadata(boolean update_only, boolean apply_filter) {
        
    }

    @Override
    public void start() {
        
    }

    @Override
    public void stop() {
        
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void pause_player_and_download() {
    }

    @Override
    public void set_pause_when_back() {
    }


    @Override
    public void release() {
        
    }

    @Override
    public void reset() {
        
    }

    /**
     * Always reports not playing, even right after start().
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void seekTo(int msec) {
        
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    /**
     * Duration, position, width and height are all 0, so any ratio computed from them divides by
     * zero.
     */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void setupDecode(int hwMode, int thumbnailMode) {
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public String getData(int type) {
        return null;
    }
    
    @Override
    public byte[] getByteData(int type) {
        return null;
    }

    @Override
    public boolean setSwitchStream(int mofIdx,int newId) {
        return false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        
    }

  
    /**
     * Each listener setter discards its argument, so registered listeners are never called.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
    }
    
    @Override
    public void setOnVideoStartShowingListener(OnVideoStartShowingListener l) {
    }


    @Override
    public void setPlayerListener(PlayerListener l) {
    }


    @Override
    public void setOnInfoListener(OnInfoListener l) {
        
    }
    
    @Override
    public void setOnUpdateSurfaceListener(OnUpdateSurfaceListener l) {
    }
    
    @Override
    public void setOnTimedTextListener(OnTimedTextListener l) {
    }
    
    @Override
    public void setOnDepInfoListener(OnDepInfoListener l) {
    }
    
    @Override
    public void onActiveChanged(boolean active) {
        
    }
    
    @Override
    public void setOnCacheStatusInfoListener(IOnCacheStatusInfoListener l) {
    }

	/**
	 * Returns null rather than a DecodeType value.
	 */
	@Override
	public IMediaPlayer.DecodeType getCurPlayerDecodeType() {
		return null;
	}

    /**
     * This getter and the audio-track index, file size, speed and connection-time getters return
     * -1, while the downloaded-size, cost-time, HTTP-status, real-time-length and play-time
     * getters return 0.
     */
    @Override
    public long getCacheReadPosition() {
        return -1;
    }

    @Override
    public int getCurAudioTrackIdxWrap() {
        return -1;
    }

    @Override
    public long getFileSize() {
        return -1;
    }

    @Override
    public int getCurrentSpeed() {
        return -1;
    }

    @Override
    public String getJumpUrl(Object args) {
        return null;
    }

    @Override
    public Object[] getValidAudioTrackTitlesWrap() {
        return null;
    }

    @Override
    public long getConnTime() {
        return -1;
    }
    
    @Override
    public void pauseCacheTask(boolean pause){
        
    }
    
    @Override
    public long getDownloadedSize() {
        return 0;
    }
    
    @Override
    public long getDownloadCostTime() {
        return 0;
    }
    
    @Override
    public int getHttpStatus() {
        return 0;
    }

	@Override
	public long getRealTimeDownloadedLen() {
		return 0;
	}
	
	/**
	 * Track switching always reports failure, as does setSwitchStream.
	 */
	@Override
	public boolean setAudioTrack(int idx){
		return false;
	}
	
	@Override
	public void resumeCacheTask(boolean network_changed){
	    
	}
	
	@Override
	public long getPlayTime() {
		return 0;
	}

    @Override
    public void setVideoVolume(float left, float right) {
      
        
    }
	
	/**
	 * Returns null for every type and bundle.
	 */
	@Override
    public Object misCallMothed(int type,Bundle data) {
        return null;
    }

    /**
     * The ad container and ad listener are both ignored.
     */
    @Override
    public void setTvkAdvViewContainer(ViewGroup adv_container) {
    }

    @Override
    public void setTvkAdvListener(ITvkAdvListener playerListener) {
    }
}
