package com.tencent.mtt.base.stat.facade;

/** Told how a stat upload ended; the flag says whether it was the exit (timed) upload. */
public interface StatUploadCallback {
    void onUploadSuccess(boolean isExit);

    void onUploadFailed(boolean isExit);

    /** The name the uploader calls a failure by. */
    default void onUploadFail(boolean isExit) {
        onUploadFailed(isExit);
    }
}
