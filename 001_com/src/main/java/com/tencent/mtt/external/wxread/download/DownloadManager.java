package com.tencent.mtt.external.wxread.download;

import com.tencent.mtt.base.utils.ListenerList;

/**
 * The listeners of the reading-mode downloads.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final ListenerList<DownloadListener> listeners = new ListenerList<DownloadListener>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }
}
