package com.tencent.mtt.browser.download.business;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.Md5CheckListener;
import com.tencent.mtt.browser.download.facade.Md5CheckResult;

/**
 * Asks what is known about a download's file before it starts. The backend's MD5 detection is
 * not part of this tree, so every check reports state -1 (nothing found) and the dialog goes on
 * with the security check alone.
 */
public class Md5CheckManager {
    private static Md5CheckManager sInstance;

    public static synchronized Md5CheckManager getInstance() {
        if (sInstance == null) {
            sInstance = new Md5CheckManager();
        }
        return sInstance;
    }

    public void checkMd5(DownloadInfo info, final Md5CheckListener listener, boolean sync) {
        final Md5CheckResult result = new Md5CheckResult();
        if (sync) {
            listener.onMd5Result(result);
            return;
        }
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                listener.onMd5Result(result);
            }
        });
    }
}
