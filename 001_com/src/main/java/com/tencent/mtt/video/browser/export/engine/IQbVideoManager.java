package com.tencent.mtt.video.browser.export.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IVideoManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The browser's view of the video engine: players, cache, history, frames and settings.
 */
public interface IQbVideoManager extends IVideoManager {
    void preloadVideoPlayer();

    void preloadVideoData(Bundle bundle);

    IMusicPlayer createMusicPlayer(Context context);

    void exitFullScreenPlayers(byte status);

    boolean isVideoInFullScreen();

    boolean hasRuningPlayer();

    boolean hasPlayerActive();

    void destroyPlayers();

    IMTTVideoPlayer getActiveVideoPlayer(String url);

    String getCurrentVideoUrl(String curTabUrl);

    ArrayList<IMTTVideoPlayer> getVideoPlayerList();

    void onApplicationStop();

    void onAppExit();

    void shutdown();

    IVideoDataManager getDataManager();

    Bitmap getFrameAtTime(String path, int timeUs) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException;

    int guessVideoType(Bitmap frame, String urlInfo);

    long getVideoTotalDuration(String videoUrl);

    IWonderCacheTaskMgr getWonderCacheMgr();

    String getWonderValue(int type);

    void putSettingValues(String mid, Bundle values);

    Bundle getSettingValues(String mid);
}
