package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.base.task.NetworkTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.browser.file.facade.IFileManager;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The file manager's entry links and uploads. The browser has no file pages of its own, so an
 * entry link opens the downloads page in their place.
 */
public class FileManager implements IFileManager {
    static final String ENTRY_URL = "qb://download";

    @Override
    public void handleEntry(Activity activity, EntryCallback callback) {
        Intent entry = new Intent(activity.getIntent()).setData(Uri.parse(ENTRY_URL));
        QBContext.getInstance().getService(IInternalDispatchServer.class).dispathIntent(activity, entry);
        activity.finish();
    }

    /**
     * A POST of data to url as one multipart/form-data part, named type, with tag as its file
     * name. The task's type is index and its tag extra; the caller schedules it.
     */
    @Override
    public Task createFileUploadTask(String url, byte index, byte[] data, String type, String tag, Object extra,
                                     boolean needTaskMgr) {
        String boundary = "----upload" + System.nanoTime();
        Charset utf8 = Charset.forName("UTF-8");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + type + "\"; filename=\"" + tag
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(utf8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(utf8);
        body.write(head, 0, head.length);
        if (data != null) {
            body.write(data, 0, data.length);
        }
        body.write(tail, 0, tail.length);
        NetworkTask task = new NetworkTask(url, body.toByteArray(), null);
        task.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        task.mTaskType = index;
        task.mTag = extra;
        return task;
    }
}
