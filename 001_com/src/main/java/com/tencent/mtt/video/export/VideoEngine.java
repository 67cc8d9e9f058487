package com.tencent.mtt.video.export;

import com.tencent.mtt.ContextHolder;

/**
 * Entry to the video engine. The engine's manager is looked up by name through
 * mInternalDexLoader, the loader that holds the engine's classes.
 */
public class VideoEngine {
    private static final String VIDEO_MANAGER_CLASS = "com.tencent.mtt.video.internal.engine.VideoManager";

    public static boolean sTbsThirdcallMode = false;
    public static ClassLoader mInternalDexLoader = VideoEngine.class.getClassLoader();

    private static VideoEngine sInstance = null;
    private IVideoManager mVideoManager = null;

    public static synchronized VideoEngine getInstance() {
        if (sInstance == null) {
            sInstance = new VideoEngine();
        }
        return sInstance;
    }

    /** Null when the engine cannot be loaded. */
    public synchronized IVideoManager getVideoManager() {
        if (mVideoManager == null) {
            try {
                Class<?> clazz = Class.forName(VIDEO_MANAGER_CLASS, true, mInternalDexLoader);
                IVideoManager manager = (IVideoManager) clazz.getMethod("getInstance").invoke(null);
                manager.setContext(ContextHolder.getAppContext());
                mVideoManager = manager;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mVideoManager;
    }

    public void setVideoHost(VideoHost videoHost) {
        IVideoManager manager = getVideoManager();
        if (manager != null) {
            manager.setVideoHost(videoHost);
        }
    }
}
