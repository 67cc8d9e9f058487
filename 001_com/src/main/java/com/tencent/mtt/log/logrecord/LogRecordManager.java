package com.tencent.mtt.log.logrecord;

import android.content.Context;

import com.tencent.mtt.log.framework.engine.LogSDKHelper;
import com.tencent.mtt.log.framework.engine.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Owns the log file ("logs/" + prefix + ".log" in the app's files) and its uploads. */
public class LogRecordManager {
    private static final LogRecordManager sInstance = new LogRecordManager();
    private String mAppVersion;

    public static LogRecordManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String logNamePre, String appVersion) {
        mAppVersion = appVersion;
        LogFileWriter.init();
        LogFileWriter.setFile(new File(new File(context.getFilesDir(), "logs"), logNamePre + ".log"));
    }

    public void setWriteDelay(boolean delay) {
        LogFileWriter.setDelay(delay);
    }

    /** Writes out what is buffered, then uploads the log file (named fileName) to url. */
    public void uploadByCommand(final String guid, final String url, UploadCommand command, final UploadCallback callback,
                                final String fileName) {
        LogFileWriter.flushBuffer(new UploadCallback() {
            @Override
            public void onResult(Object result, int code, String message) {
                File file = LogFileWriter.getFile();
                List<File> files = new ArrayList<File>();
                if (file != null && file.exists()) {
                    files.add(file);
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("guid", guid);
                params.put("version", String.valueOf(mAppVersion));
                params.put("file_name", String.valueOf(fileName));
                LogSDKHelper.getInstance().uploadTo(url, files, params, callback);
            }
        });
    }

    public void cancelAllUploadTask() {
        LogSDKHelper.getInstance().cancelUploads();
    }
}
