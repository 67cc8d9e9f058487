/*
 * Base for the tasks the uploader tracks. It adds a listener list, a progress value and a maximum
 * on a scale chosen by each subclass, which the uploader adds up, and a result bundle. Its
 * cancelled flag is set by markCancelled and read during FileUploadTask cleanup.
 */
package com.tencent.mtt.external.circle.resourceuploader;

import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ListenerList;
import com.tencent.mtt.external.circle.publisher.IResourceUploader;

abstract class UploadTask extends Task {

    boolean cancelled = false;

    Bundle uploadParams;//上传文件结果
    String cdnUrl;

    protected ListenerList<IResourceUploader.TaskListener> listeners = new ListenerList<>();

    public abstract float getProgress();

    public abstract float getMaxProgress();

    void addListener(IResourceUploader.TaskListener l) {
        listeners.add(l);
    }

    /**
     * Back to status 0 with the results cleared, so start can queue the task again.
     */
    public void reset() {
        setStatus((byte) 0);
        cdnUrl = null;
        uploadParams = null;
    }

    /**
     * mark task cancelled,
     * and can be inheritance in sub class,
     * sub class should do others cancel.
     */
    @CallSuper
    public void markCancelled() {
        cancelled = true;
    }
}
