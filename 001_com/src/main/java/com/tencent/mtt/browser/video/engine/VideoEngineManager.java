package com.tencent.mtt.browser.video.engine;

import java.util.ArrayList;

/**
 * Passes the players' screen-mode changes to the views that close themselves on them (menus and
 * dialogs over a feeds video).
 */
public class VideoEngineManager {
    private static VideoEngineManager sInstance = null;
    private final ArrayList<VideoEngineListener> listeners = new ArrayList<VideoEngineListener>();

    public static synchronized VideoEngineManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoEngineManager();
        }
        return sInstance;
    }

    public synchronized void addListener(VideoEngineListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(VideoEngineListener listener) {
        listeners.remove(listener);
    }

    public void notifyVideoEvent(int group, int id) {
        ArrayList<VideoEngineListener> copy;
        synchronized (this) {
            copy = new ArrayList<VideoEngineListener>(listeners);
        }
        for (VideoEngineListener listener : copy) {
            listener.onVideoEvent(group, id);
        }
    }
}
