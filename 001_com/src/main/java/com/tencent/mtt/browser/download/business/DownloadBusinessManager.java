package com.tencent.mtt.browser.download.business;

import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;

/** Cleans up after the download chooser: a pre-download the user did not confirm is dropped. */
public class DownloadBusinessManager {
    private static DownloadBusinessManager sInstance;

    public static synchronized DownloadBusinessManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadBusinessManager();
        }
        return sInstance;
    }

    public void onChooserDismissed(String url) {
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        DownloadTask task = manager.getTask(url);
        if (task != null && task.isPreDownload()) {
            manager.cancelPreDownloadTask(task.getDownloadTaskId(), true);
        }
    }
}
