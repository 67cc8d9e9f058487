/*
 * Static helpers for the download bridge. They turn a DownloadTask into the map sent to JS, map
 * numeric task states to status strings, and read optional bridge parameters. They also write and
 * parse the pipe-separated "key=value" annotation that tags a task as started from JS and records
 * its package name.
 */
package com.tencent.mtt.react.apps;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeMap;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReactDownloadUtils {
    /**
     * With a null task the map still has all five keys: status DOWNLOAD_STATUS_NONE, empty sizes,
     * pkgName taken from extraData and url from extraInfo. Sizes are sent as decimal strings, so
     * 1048576 becomes "1048576".
     */
    protected static WritableNativeMap buildTaskMap(DownloadTask task, String extraInfo, String extraData) {
        String pkgName = task != null ? ReactDownloadUtils.getPkgNameFromTask(task) : extraData;
        String url = task != null ? task.getTaskUrl() : extraInfo;
        String downloadStatus = ReactDownloadUtils.getDownloadStatus(task);
        String downloadedSize = task != null ? String.valueOf(task.getDownloadedSize()) : "";
        String totalSize = task != null ? String.valueOf(task.getTotalSize()) : "";
        WritableNativeMap map = new WritableNativeMap();
        // status
        map.putString("downloadStatus", downloadStatus);
        // size
        map.putString("downloadedSize", downloadedSize);
        map.putString("totalSize", totalSize);
        // url
        map.putString("url", url);
        // pkg
        map.putString("pkgName", pkgName);
        LogUtils.d("ReactAppDownloadManager",
                "[ " + downloadStatus
                        + ", " + pkgName + ", "
                        +downloadedSize + ", "
                        + totalSize + "]"
                        + ", url=" + url);
        return map;
    }
    
    /**
     * Only JS string and boolean values replace the default. Numbers, maps, arrays and null fall
     * through to the default, so {"fileSize": 10} returns whatever default the caller passed.
     */
    public static <T> T getOptionalValue(ReadableMap params, String key, T defaultValue) {
        T val = defaultValue;
        if (params != null && params.hasKey(key)) {
            ReadableType type = params.getType(key);
            switch (type) {
            case String:
                String strVal = params.getString(key);
                val = (T) strVal;
                break;
            case Boolean:
                Boolean boolVal = new Boolean(params.getBoolean(key));
                val = (T) boolVal;
                break;
            default:
                break;
            }
        }
        return val;
    }
    
    /**
     * A deleted task counts as 7 whatever its stored state. A completed task (3) whose file the
     * service cannot return, or whose file no longer exists, is also turned into 7, so JS sees
     * DOWNLOAD_STATUS_FILE_DELETED instead of COMPLETED. A null task gives DOWNLOAD_STATUS_NONE.
     */
    protected static String getDownloadStatus(DownloadTask downloadTask) {
        String status = "DOWNLOAD_STATUS_NONE";
        if (downloadTask != null) {
            byte curStatus = downloadTask.isDeleted() ? (byte) 7 : downloadTask.getStatus();
            // 已下载但文件不存在时，改为FILE_DELETED
            if (curStatus == 3) {
                File downloadTaskFile = QBContext.getInstance().getService(IBussinessDownloadService.class).getDownloadFileByTask(downloadTask);
                if (downloadTaskFile == null || !downloadTaskFile.exists()) {
                    curStatus = 7;
                }
            }
            switch (curStatus) {
            case 0:
                status = "DOWNLOAD_STATUS_CREATED";
                break;
            case 1:
                status = "DOWNLOAD_STATUS_STARTED";
                break;
            case 2:
                status = "DOWNLOAD_STATUS_PROGRESS";
                break;
            case 3:
                status = "DOWNLOAD_STATUS_COMPLETED";
                break;
            // Codes 4 and 5 share FAILED, and 7 to 9 share FILE_DELETED; any code not listed, such
            // as 10, falls through to NONE.
            case 4:
            case 5:
                status = "DOWNLOAD_STATUS_FAILED";
                break;
            case 6:
                status = "DOWNLOAD_STATUS_CANCELED";
                break;
            case 7:
            case 8:
            case 9:
                status = "DOWNLOAD_STATUS_FILE_DELETED";
                break;
            default:
                status = "DOWNLOAD_STATUS_NONE";
                break;
            }
        }
        return status;
    }
    
    /**
     * True only when the annotation has a reactDownloadType entry whose value is exactly "true";
     * an empty or null annotation gives false.
     */
    protected static boolean isReactDownloadTask(String annotation) {
        boolean isDownloadTask = false;
        if (!TextUtils.isEmpty(annotation)) {
            String ret = extractAnnotationValue("reactDownloadType", annotation);
            isDownloadTask = StringUtils.isStringEqual("true", ret);
        }
        return isDownloadTask;
    }
    
    /**
     * Joins entries as key=value separated by '|' and trims the final '|'. For example,
     * {pkgName=com.a, reactDownloadType=true} becomes "pkgName=com.a|reactDownloadType=true", in
     * HashMap iteration order. A null value is written as the text "null", and a null map gives an
     * empty string.
     */
    protected static String serializeAnnotation(HashMap<String, String> annotations) {
        String annotation = "";
        if (annotations != null) {
            Iterator<Map.Entry<String, String>> iter = annotations.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                annotation += entry.getKey() + "=" + entry.getValue() + "|";
            }
            if (!TextUtils.isEmpty(annotation) && annotation.endsWith("|")) {
                annotation = annotation.substring(0, annotation.length() - 1);
            }
        }
        return annotation;
    }
    
    /**
     * Returns the text after "key=" in the first segment that starts with it, or an empty string
     * when no segment matches. For key pkgName and "pkgName=com.a|reactDownloadType=true" it
     * returns "com.a". Because '=' is appended before matching, key "pkg" does not match
     * "pkgName=com.a".
     */
    protected static String extractAnnotationValue(String key, String annotation) {
        String value = "";
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(annotation)) {
            String[] keyValueStr = annotation.split("\\|");
            if (keyValueStr != null && keyValueStr.length > 0) {
                for (String keyValue : keyValueStr) {
                    if (!TextUtils.isEmpty(keyValue)) {
                        String prefix = key + '=';
                        if (keyValue.startsWith(prefix)) {
                            value = keyValue.substring(prefix.length());
                            break;
                        }
                    }
                }
            }
        }
        return value;
    }
    
    /**
     * Prefers the explicit mDownloadPkgName and falls back to the annotation's pkgName entry only
     * when that field is empty. A null info gives an empty string. When the annotation is also
     * empty, the field's own value, possibly null, is returned.
     */
    protected static String getPkgNameFromInfo(DownloadInfo task) {
        String pkgName = "";
        if (task == null) {
            pkgName = "";
        } else {
            pkgName = task.mDownloadPkgName;
            if (TextUtils.isEmpty(pkgName)) {
                String annotation = task.annotation;
                if (!TextUtils.isEmpty(annotation)) {
                    pkgName = ReactDownloadUtils.extractAnnotationValue("pkgName", annotation);
                }
            }
        }
        return pkgName;
    }
    
    /**
     * Same rule as getPkgNameFromInfo: the task's package name is read first and its annotation
     * second.
     */
    protected static String getPkgNameFromTask(DownloadTask task) {
        String pkgName = "";
        if (task == null) {
            pkgName = "";
        } else {
            pkgName = task.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                String annotation = task.getAnnotation();
                if (!TextUtils.isEmpty(annotation)) {
                    pkgName = ReactDownloadUtils.extractAnnotationValue("pkgName", annotation);
                }
            }
        }
        return pkgName;
    }
}
