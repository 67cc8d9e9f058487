package com.tencent.mtt.log.framework.engine;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.log.access.LogConstant;
import com.tencent.mtt.log.access.LogContextHolder;
import com.tencent.mtt.log.access.LogInterfaces;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.log.logrecord.FileUploadRequest;
import com.tencent.mtt.log.logrecord.LogRecordManager;
import com.tencent.mtt.log.logrecord.LogRecorder;
import com.tencent.mtt.log.logrecord.UploadCommand;
import com.tencent.mtt.log.logrecord.UploadRequest;
import com.tencent.mtt.log.useraction.engine.UserActionPlugin;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The log module's engine behind Logs: uploads (multipart POST of the files and parameters to the
 * log server, whose address is the setting "key_log_upload_url"), error codes, user actions and
 * timings. Message results carry arg1 = 2 when uploaded, 1 when not; callbacks get code 0 when
 * uploaded.
 */
public class LogSDKHelper implements LogInterfaces.LogSDKErrorCodeFilter {
    private static final LogSDKHelper sInstance = new LogSDKHelper();

    private final Map<String, Long> mTimings = new HashMap<String, Long>();
    private final List<Future<?>> mUploads = new ArrayList<Future<?>>();
    private LogInterfaces.LogSDKPrinter mPrinter;
    private LogInterfaces.LogSDKNetworkMonitor mNetworkMonitor;
    private String mGuid = "";
    private String mAppVersion = "";

    public static LogSDKHelper getInstance() {
        return sInstance;
    }

    public void init(Context context, String logNamePre, String appVersion, String others) {
        LogContextHolder.initContext(context);
        mAppVersion = appVersion;
        Logs.init(context, logNamePre, appVersion);
    }

    public void postInit(Activity topActivity) {
        if (mPrinter != null) {
            mPrinter.printProperties();
        }
    }

    public void setPrinter(LogInterfaces.LogSDKPrinter printer) {
        mPrinter = printer;
    }

    public void setGuid(String guid) {
        mGuid = guid == null ? "" : guid;
    }

    public void setNetworkMonitor(LogInterfaces.LogSDKNetworkMonitor monitor) {
        mNetworkMonitor = monitor;
    }

    /** The default filter keeps every error code. */
    @Override
    public boolean accept(String module, String errorCode, String FTName, String QUA, String guid,
                          Map<String, String> extData) {
        return true;
    }

    public void onErrorCode(String module, String errorCode, Map<String, String> extras,
                            LogInterfaces.LogSDKErrorCodeFilter filter) {
        if (filter == null || filter.accept(module, errorCode, LogConstant.FT_NAME_UNKNOW, "", mGuid, extras)) {
            LogRecorder.error("ErrorCode", LogConstant.KEY_MODULE + "=" + module + " " + LogConstant.KEY_ERROR_CODE + "="
                    + errorCode + " " + extras);
        }
    }

    public void onAction(Object... objects) {
        UserActionPlugin.getInstance().onAction(objects);
    }

    /**
     * A pushed upload command, as JSON: {"type":3, "url":..., "guids":[...], "all":bool,
     * "ratio":0..1, "file":...}.
     */
    public void handlePushCommand(String logCommand, int from) {
        try {
            JSONObject json = new JSONObject(logCommand);
            UploadCommand command = new UploadCommand();
            command.commandType = json.optInt("type");
            command.allDevices = json.optBoolean("all");
            command.sampleRatio = (float) json.optDouble("ratio", 1.0);
            JSONArray guids = json.optJSONArray("guids");
            for (int i = 0; guids != null && i < guids.length(); i++) {
                command.guidList.add(guids.optString(i));
            }
            Logs.uploadByCommand(mGuid, json.optString("url"), command, null, json.optString("file"));
        } catch (Exception e) {
            LogRecorder.error("LogSDKHelper", "bad push command from " + from + ": " + e);
        }
    }

    public void onAppExit() {
        Logs.exit();
    }

    public void startTiming(String name) {
        synchronized (mTimings) {
            mTimings.put(name, SystemClock.elapsedRealtime());
        }
    }

    public void printCostTime(String session, String param1, String param2, String method, long costTime) {
        Long start;
        synchronized (mTimings) {
            start = mTimings.remove(method);
        }
        long cost = costTime > 0 || start == null ? costTime : SystemClock.elapsedRealtime() - start;
        Logs.printPerformanceData(session + "." + method, param1 + " " + param2 + " " + cost + "ms");
    }

    // ---- uploads

    private static String defaultUrl() {
        return PublicSettingManager2.getInstance().getString("key_log_upload_url", "");
    }

    public void upload(int uploadSource, List<File> files, Map<String, String> params, UploadCallback callback) {
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        all.put("source", String.valueOf(uploadSource));
        uploadTo(defaultUrl(), files, all, callback);
    }

    public void upload(UploadRequest request, int source, UploadCallback callback) {
        upload(source, request.files, request.params, callback);
    }

    public void upload(UploadRequest request, int source, UploadCallback callback, Message result) {
        upload(source, request.files, request.params, messageCallback(callback, result));
    }

    /** Uploads on any network, unless the files hold more than threshold megabytes. */
    public void uploadIgnoreNetwork(float threshold, List<File> files, Map fileInfo, Message result) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size > threshold * 1024 * 1024) {
            messageCallback(null, result).onResult(null, 1, "over " + threshold + "MB");
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> params = fileInfo;
        doUpload(defaultUrl(), files, params, messageCallback(null, result), false);
    }

    public void upload(FileUploadRequest request, List<File> files, String guid, Map<String, String> extras,
                       Message result) {
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<String, String>(extras);
        params.put("type", String.valueOf(request.getType()));
        params.put("options", String.valueOf(request.getOptions()));
        params.put("guid", guid != null ? guid : mGuid);
        uploadTo(defaultUrl(), files, params, messageCallback(null, result));
    }

    private static UploadCallback messageCallback(final UploadCallback callback, final Message result) {
        return new UploadCallback() {
            @Override
            public void onResult(Object value, int code, String message) {
                if (callback != null) {
                    callback.onResult(value, code, message);
                }
                if (result != null && result.getTarget() != null) {
                    result.arg1 = code == 0 ? 2 : 1;
                    result.obj = message;
                    result.sendToTarget();
                }
            }
        };
    }

    public void uploadTo(String url, List<File> files, Map<String, String> params, UploadCallback callback) {
        doUpload(url, files, params, callback, true);
    }

    private void doUpload(final String url, final List<File> files, final Map<String, String> params,
                          final UploadCallback callback, final boolean checkNetwork) {
        Future<?> future = BrowserExecutorSupplier.forTimeoutTasks().submit(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                if (url == null || url.length() == 0) {
                    code = 1;
                    message = "no log server set";
                } else if (checkNetwork && mNetworkMonitor != null
                        && mNetworkMonitor.getPingNetworkRetCode(Uri.parse(url).getHost()) != 0) {
                    code = 1;
                    message = "log server not reachable";
                } else {
                    try {
                        int status = post(url, files, params);
                        code = status == HttpURLConnection.HTTP_OK ? 0 : 1;
                        message = "HTTP " + status;
                    } catch (IOException e) {
                        code = 1;
                        message = e.toString();
                    }
                }
                if (callback != null) {
                    callback.onResult(null, code, message);
                }
            }
        });
        synchronized (mUploads) {
            mUploads.add(future);
        }
    }

    public void cancelUploads() {
        synchronized (mUploads) {
            for (Future<?> future : mUploads) {
                future.cancel(true);
            }
            mUploads.clear();
        }
    }

    private int post(String url, List<File> files, Map<String, String> params) throws IOException {
        String boundary = "----log" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            for (File file : files) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
