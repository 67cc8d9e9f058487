/*
 * Callbacks through which a ReactUpdateTask reports download progress and the update's outcome.
 */
package com.tencent.mtt.react.update;

public interface UpdateListener {
    void onSuccess();

    void onProgress(int progress);

    void onFailure();
}
