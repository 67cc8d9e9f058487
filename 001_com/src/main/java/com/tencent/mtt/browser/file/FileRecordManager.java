package com.tencent.mtt.browser.file;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

/** The file manager's records of opened files, kept in their own preferences file. */
public class FileRecordManager {
    private static final String PREFS_NAME = "file_records";
    private static FileRecordManager sInstance;

    public static synchronized FileRecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileRecordManager();
        }
        return sInstance;
    }

    public void clearRecords() {
        ContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
