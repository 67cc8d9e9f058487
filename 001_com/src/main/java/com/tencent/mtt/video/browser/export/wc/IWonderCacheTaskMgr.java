package com.tencent.mtt.video.browser.export.wc;

import android.os.Bundle;

import java.util.Map;

/**
 * Creates, shares and stops video cache tasks.
 */
public interface IWonderCacheTaskMgr {
    IWonderCacheTask createCacheTask(int videoType, String videoUrl, String fileName, String filePath,
            Map<String, String> reqHeader, IWonderCacheTaskOwner owner, Bundle data);

    boolean stopCacheTask(IWonderCacheTask task, IWonderCacheTaskOwner taskOwner);

    void userDeleteCacheFile();
}
