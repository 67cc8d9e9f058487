package com.tencent.mtt.log.framework.engine;

/** Told how a log upload ended: code 0 uploaded, otherwise why not (message). */
public interface UploadCallback {
    void onResult(Object result, int code, String message);
}
