/*
 * Declares a one-method callback that is handed an integer task id.
 */
package com.tencent.mtt.browser.video.engine;

public interface DownloadTaskCallback
{
    void onTaskIdResolved(int taskId);
}
