package com.tencent.common.utils;

import android.database.Cursor;
import android.provider.MediaStore;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.ContextHolder;

import java.util.ArrayList;
import java.util.HashMap;

/** The device's images grouped by folder, read from the media store in the background. */
public class FileGroupManager {
    private final HashMap<String, ArrayList<String>> mGroups = new HashMap<String, ArrayList<String>>();

    public void load() {
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, ArrayList<String>> groups = new HashMap<String, ArrayList<String>>();
                Cursor cursor = null;
                try {
                    cursor = ContextHolder.getAppContext().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                            null, null, null);
                    while (cursor != null && cursor.moveToNext()) {
                        String bucket = cursor.getString(0);
                        ArrayList<String> files = groups.get(bucket);
                        if (files == null) {
                            files = new ArrayList<String>();
                            groups.put(bucket, files);
                        }
                        files.add(cursor.getString(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                synchronized (mGroups) {
                    mGroups.clear();
                    mGroups.putAll(groups);
                }
            }
        });
    }
}
