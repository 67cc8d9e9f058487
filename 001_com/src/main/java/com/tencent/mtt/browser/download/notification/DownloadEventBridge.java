/*
 * Relays download-engine callbacks to the app-wide event bus. Each TaskObserver and
 * OnDownloadedTaskListener callback emits one EventMessage on EventEmiter's default emitter, under
 * a fixed key. The key's middle part names the interface the callback comes from, and its last
 * part names the event. The callback argument becomes the message payload, so a subscriber must
 * listen on the exact key string and cast the payload to the type that callback receives. The
 * class keeps no state of its own.
 */
package com.tencent.mtt.browser.download.notification;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.tbs.common.download.BaseDownloadManager;

class DownloadEventBridge implements TaskObserver, BaseDownloadManager.OnDownloadedTaskListener {
    @Override
    public void onTaskCreated(Task task) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.TaskObserver.created", task));
    }

    @Override
    public void onTaskStarted(Task task) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.TaskObserver.started", task));
    }

    @Override
    public void onTaskProgress(Task task) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.TaskObserver.progress", task));
    }

    @Override
    public void onTaskCompleted(Task task) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.TaskObserver.completed", task));
    }

    @Override
    public void onTaskFailed(Task task) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.TaskObserver.failed", task));
    }

    @Override
    public void onTaskExtEvent(Task task) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.TaskObserver.extevent", task));
    }

    @Override
    public void notifyTaskPrepareStart(DownloadTask task) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.OnDownloaded.prepareStart", task));
    }

    @Override
    public void notifyTaskDeleted(DownloadInfo info) {
        // The payload here is the DownloadInfo rather than a task, and in the canceled event below
        // it is the bare file path string.
        EventEmiter.getDefault().emit(new EventMessage("browser.download.OnDownloaded.deleted", info));
    }

    @Override
    public void notifyTaskCanceled(String filePath) {
        EventEmiter.getDefault().emit(new EventMessage("browser.download.OnDownloaded.canceled", filePath));
    }

    @Override
    public void notifyTaskLength(DownloadTask task, long receivePartialSize, long contentLength) {
        // The payload is an Object array holding two Long values: first the received partial size,
        // then the content length. The task argument is not part of the message.
        EventEmiter.getDefault().emit(new EventMessage("browser.download.OnDownloaded.length", new Object[]{Long.valueOf(receivePartialSize), Long.valueOf(contentLength)}));
    }
}
