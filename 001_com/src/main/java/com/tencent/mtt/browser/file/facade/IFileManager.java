package com.tencent.mtt.browser.file.facade;

import android.app.Activity;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.task.Task;

/**
 * The file manager service: its entry from an outside link, and upload tasks.
 */
@Service
public interface IFileManager {
    /** The activity that handed the file manager its entry. */
    interface EntryCallback {
    }

    void handleEntry(Activity activity, EntryCallback callback);

    /**
     * A task uploading data to url; the caller starts it and observes it.
     */
    Task createFileUploadTask(String url, byte index, byte[] data, String type, String tag, Object extra,
                              boolean needTaskMgr);
}
