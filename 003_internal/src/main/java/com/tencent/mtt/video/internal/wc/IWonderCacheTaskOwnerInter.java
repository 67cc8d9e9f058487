package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

/**
 * An owner inside the engine that also wants the raw data and status notices of its task.
 */
public interface IWonderCacheTaskOwnerInter extends IWonderCacheTaskOwner {
    void onDataReceived(int length);

    void onCacheStatusInfo(int statusCode, String message, Bundle info);
}
