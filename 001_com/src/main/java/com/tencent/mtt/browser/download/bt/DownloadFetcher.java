package com.tencent.mtt.browser.download.bt;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;

import java.io.File;

/**
 * Hands a confirmed download to the task manager: on the other storage when the default one is
 * short of space, or as it is; and finds the detail page of a partner's download.
 */
public class DownloadFetcher {
    /** Result of looking for a partner download's detail page. */
    public interface DetailFetchCallback {
        void onFetchSuccess(Context c, String detailPage);

        void onFetchFailed(Context c, String fileName, DownloadInfo downloadInfo, String fileSizeStr);
    }

    private static DownloadFetcher sInstance;
    final Context context;

    DownloadFetcher(Context context) {
        this.context = context;
    }

    public static synchronized DownloadFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadFetcher(context != null ? context.getApplicationContext() : null);
        }
        return sInstance;
    }

    /**
     * Downloads to the external browser folder when there is one (toExternal) or the space there
     * is what the default folder lacks; else to the internal one.
     */
    public void fetch(DownloadInfo info, boolean toExternal) {
        File dir = FileUtils.getExternalAvailableQQBrowserDir();
        if (dir == null || (!toExternal && !TextUtils.isEmpty(info.fileFolderPath))) {
            dir = FileUtils.getInternalAvailableQQBrowserDir();
        }
        if (dir != null) {
            info.fileFolderPath = dir.getAbsolutePath();
        }
        fetchSingle(info);
    }

    /** Adds the download as it is. */
    public void fetchSingle(DownloadInfo info) {
        DownloadTaskManager.getInstance().addDownloadTask(info);
    }

    /** The page the partner gave for its download, else a failure that lets the checks run. */
    public void fetch(String fileName, DownloadInfo info, String fileSizeStr, DetailFetchCallback callback) {
        if (!TextUtils.isEmpty(info.mWebUrl)) {
            callback.onFetchSuccess(context, info.mWebUrl);
        } else {
            callback.onFetchFailed(context, fileName, info, fileSizeStr);
        }
    }
}
