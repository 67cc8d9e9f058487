package com.tencent.mtt.logcontroller.inhost;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mtt.log.access.LogConstant;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.logcontroller.facade.ILogService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The log service on top of the log SDK (Logs): the log file is named after the app, writes are
 * flushed at shutdown, and uploads go by push command or on request with the time and reason.
 */
public class LogService implements ILogService {
    private static final String LOG_NAME = "browser";
    /** Upload source of a log upload asked for by the app itself. */
    private static final int UPLOAD_SOURCE_APP = 0;

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String version = "0";
        try {
            version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps "0"
        }
        Logs.init(this.context, LOG_NAME, version == null ? "0" : version);
    }

    @Override
    public void start(String guid, Activity activity) {
        Logs.setGuid(guid);
        Logs.postInit(activity);
    }

    @Override
    public void flush() {
        Logs.writeAllBufferedLog2File();
    }

    /** command is the push's log command; from says where it came from (4: a push). */
    @Override
    public void uploadLog(String command, int from) {
        Logs.handlePushCommand(command, from);
    }

    @Override
    public void uploadLog(long time, String reason) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(LogConstant.TIME, String.valueOf(time));
        params.put("reason", reason);
        Logs.upload(UPLOAD_SOURCE_APP, logFiles(), params, null);
    }

    private List<File> logFiles() {
        List<File> files = new ArrayList<File>();
        File[] list = context == null ? null : new File(context.getFilesDir(), "logs").listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile()) {
                    files.add(f);
                }
            }
        }
        return files;
    }
}
