/*
 * Static front door to the logging SDK. Most methods forward straight to the LogSDKHelper or
 * LogRecordManager singletons. The logging methods always write to the Android log, and copy the
 * line to the LogRecorder file only after the three-argument init has succeeded. One static flag,
 * sInitSuccess, ties these together: it is set by that init and cleared by exit, and it also gates
 * command uploads and task cancellation. Call the three-argument init first and exit last; log
 * lines sent before init, or after exit, reach logcat only.
 */
package com.tencent.mtt.log.access;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.log.framework.engine.LogSDKHelper;
import com.tencent.mtt.log.framework.engine.UploadCallback;
import com.tencent.mtt.log.framework.util.DeviceIdProvider;
import com.tencent.mtt.log.logrecord.FileUploadRequest;
import com.tencent.mtt.log.logrecord.LogFileWriter;
import com.tencent.mtt.log.logrecord.LogRecordManager;
import com.tencent.mtt.log.logrecord.LogRecorder;
import com.tencent.mtt.log.logrecord.UploadCommand;
import com.tencent.mtt.log.logrecord.UploadRequest;
import com.tencent.mtt.log.useraction.engine.PerformanceRecorder;
import com.tencent.mtt.log.useraction.netflow.NetFlowMonitor;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Logs {
    private static final String LOG_TAG = "Logs";

    /**
     * Set true only by the three-argument init. It is cleared by that init's failure branches and
     * by exit. The four-argument init never touches it.
     */
    private static boolean sInitSuccess = false;

    /**
     * Minimum IMEI length for sampled uploads in uploadByCommand, which reads the two digits at
     * indexes 13 and 14.
     */
    public static final int IMEI_LEN = 15;

    /**
     * Delegates to the four-argument init with null version and extras. That path goes to
     * LogSDKHelper and leaves sInitSuccess unchanged, so file logging stays off unless the
     * three-argument init also runs.
     */
    public static void init(Context context, String logNamePre) {
        init(context, logNamePre, null, null);
    }

    /**
     * The upload overloads all forward to LogSDKHelper; the source argument is one of the
     * LogConstant.UPLOAD_FROM_* codes.
     */
    public static void upload(int uploadSource, List<File> fileList,
                              Map<String, String> paramList, UploadCallback callback) {
        LogSDKHelper.getInstance().upload(uploadSource, fileList, paramList, callback);
    }

    public static void upload(UploadRequest uploadItemList, int source,
                              UploadCallback callback) {
        LogSDKHelper.getInstance().upload(uploadItemList, source, callback);
    }

    /**
     * 上报日志
     *
     * @param uploadItemList
     * @param source          上报来源，含义参见LogConstant
     * @param callback
     * @param urlReportResult
     */
    public static void upload(UploadRequest uploadItemList, int source,
                              UploadCallback callback, Message urlReportResult) {
        LogSDKHelper.getInstance().upload(uploadItemList, source, callback, urlReportResult);
    }

    /**
     * 上报给定的文件列表，不对网络做探测
     *
     * @param threshold
     * @param fileList
     * @param fileInfoList
     * @param urlReportResult
     */
    public static void uploadIgnoreNetwork(float threshold, List<File> fileList,
                                           Map fileInfoList, Message urlReportResult) {
        LogSDKHelper.getInstance().uploadIgnoreNetwork(threshold, fileList, fileInfoList, urlReportResult);
    }

    /**
     * 设置打印接口
     *
     * @param printer
     */
    public static void setPrinter(LogInterfaces.LogSDKPrinter printer) {
        LogSDKHelper.getInstance().setPrinter(printer);
    }

    public static void setGuid(String guid) {
        LogSDKHelper.getInstance().setGuid(guid);
    }

    public static void setNetworkMonitor(LogInterfaces.LogSDKNetworkMonitor networkMonitor) {
        LogSDKHelper.getInstance().setNetworkMonitor(networkMonitor);
    }

    /**
     * @param context
     * @param logNamePre 日志文件名前缀
     * @param appVersion app版本号
     * @param others
     */
    public static void init(Context context, String logNamePre, String appVersion,
                            String others) {
        // Only sets up LogSDKHelper; file recording through i/w/e/d/v still depends on the
        // three-argument init.
        LogSDKHelper.getInstance().init(context, logNamePre, appVersion, others);
    }

    public static void postInit(Activity topActivity) {
        LogSDKHelper.getInstance().postInit(topActivity);
    }

    /**
     * @param context
     * @param logNamePre 日志文件名前缀
     * @param appVersion app版本
     */
    public static void init(Context context, String logNamePre, String appVersion) {
        // A null context clears the flag before calling e. Because of that order, the error
        // reaches logcat but is not written to the log file.
        if (context == null) {
            sInitSuccess = false;
            Log.i(LOG_TAG, "Context is null, init failed");
            e(LOG_TAG, new Exception("context is null:联系robin"));
            return;
        }
        // An empty string fails the same way as null, and neither case logs through e.
        if (TextUtils.isEmpty(logNamePre) || TextUtils.isEmpty(appVersion)) {
            sInitSuccess = false;
            Log.i(LOG_TAG, "Log Name Prefix or App Version is null!");
            return;
        }
        LogRecordManager.getInstance().init(context, logNamePre, appVersion);
        // The flag is set only after LogRecordManager.init returns, so an exception there leaves
        // the previous flag value in place.
        sInitSuccess = true;
        Log.i(LOG_TAG, "Init success");
    }

    public static void i(String tag, String msg) {
        // An empty or null msg is dropped entirely. Otherwise the line always goes to logcat, and
        // to the file only when init has succeeded. w and e follow the same rule.
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
            if (sInitSuccess) {
                LogRecorder.info(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
            if (sInitSuccess) {
                LogRecorder.warn(tag, msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
            if (sInitSuccess) {
                LogRecorder.error(tag, msg);
            }
        }
    }

    public static void e(String tag, Throwable tr) {
        if (tr == null) return;

        StackTraceElement[] elements = new Throwable().getStackTrace();
        String className = null;
        if (elements.length > 1) {
            StringBuilder builder = new StringBuilder();
            builder.append("class : ").append(elements[1].getClassName())
                    .append("; line : ").append(elements[1].getLineNumber());

            className = builder.toString();
        }

        // With fewer than two frames className stays null. The logcat call is then skipped, but
        // the file entry still begins with the text "null".
        if (className != null) {
            Log.e(tag, className, tr);
        }
        if (!sInitSuccess) {
            return;
        }
        StringBuilder log = new StringBuilder();
        // The file entry is the caller location, a newline, and the full stack trace of tr.
        log.append(className).append("\n").append(Log.getStackTraceString(tr));
        LogRecorder.error(tag, log.toString());
    }

    public static void setWriteDelay(boolean isDelay) {
        LogRecordManager.getInstance().setWriteDelay(isDelay);
    }

    public static void v(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
            if (!sInitSuccess) return;
            // Unlike i/w/e, file recording here also requires a non-null tag; d follows the same
            // rule.
            if (tag != null && msg != null) {
                LogRecorder.verbose(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
            if (!sInitSuccess) return;
            if (tag != null && msg != null) {
                LogRecorder.debug(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg, boolean writeOnce) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
            if (!sInitSuccess) return;
            if (tag != null && msg != null) {
                // writeOnce picks LogRecorder.debugWriteOnce instead of debug. The state-change
                // and performance helpers below always pass true.
                if (writeOnce) {
                    LogRecorder.debugWriteOnce(tag, msg);
                } else {
                    LogRecorder.debug(tag, msg);
                }
            }
        }
    }

    /**
     * 处理push命令
     *
     * @param logCommand
     */
    public static void handlePushCommand(String logCommand, int from) {
        LogSDKHelper.getInstance().handlePushCommand(logCommand, from);

    }

    /**
     * @param module     业务类型
     * @param errorCode  错误码
     * @param extras     额外信息
     */
    public static void onErrorCode(String module, String errorCode,
                                   Map<String, String> extras) {
        // The LogSDKHelper singleton itself serves as the default LogSDKErrorCodeFilter.
        onErrorCode(module, errorCode, extras, LogSDKHelper.getInstance());
    }

    /**
     * @param module
     * @param errorCode
     * @param extras
     * @param errorFilter
     */
    public static void onErrorCode(String module, String errorCode,
                                   Map<String, String> extras,
                                   LogInterfaces.LogSDKErrorCodeFilter errorFilter) {
        LogSDKHelper.getInstance().onErrorCode(module, errorCode, extras, errorFilter);
    }

    public static void onAppStart() {
        // Tells NetFlowMonitor the app came to the foreground, then records a "foreground" line
        // under the "StateChange" tag; onAppStop mirrors this with "background".
        NetFlowMonitor.getInstance().onAppForeground();
        Logs.d("StateChange", "foreground", true);
    }

    public static void onAppStop() {
        NetFlowMonitor.getInstance().onAppBackground();
        Logs.d("StateChange", "background", true);
    }

    public static void onAppExit() {
        LogSDKHelper.getInstance().onAppExit();
    }

    /**
     * 按命令上报日志
     *
     * @param uploadCmd
     * @param callback
     * @param url
     */

    public static void uploadByCommand(String guid, String url, UploadCommand uploadCmd,
                                       UploadCallback callback, String fileName) {
        // Before a successful init, the callback, if any, gets result code 3 with a hint, and
        // nothing is uploaded.
        if (!sInitSuccess) {
            if (null != callback) {
                String txtHint = "日志模块初始化未成功，上报失败";
                callback.onResult(null, 3, txtHint);
            }
            return;
        }
        // Only commandType 3 is handled. A null command or any other type returns without calling
        // the callback.
        if (uploadCmd != null && uploadCmd.commandType == 3) {
            Log.i(LOG_TAG, uploadCmd.toString());
            // With a non-empty GUID list and allDevices false, this device's guid must be in the
            // list; otherwise the callback gets code 2. An empty list with allDevices false skips
            // both checks and uploads.
            if (uploadCmd.guidList.size() > 0 && !uploadCmd.allDevices) {
                if (!uploadCmd.guidList.contains(guid)) {
                    if (null != callback) {
                        String txtHint = "当前手机不在上报日志的GUID列表中";
                        callback.onResult(null, 2, txtHint);
                    }
                    return;
                }
            } else if (uploadCmd.allDevices && uploadCmd.sampleRatio < 1.0f) {
                String imeiGuid = DeviceIdProvider.getImei(LogContextHolder.getContext());
                if (imeiGuid == null || imeiGuid.length() < ((Logs.IMEI_LEN))) {
                    return;
                }
                int guidFlag = 0;
                try {
                    // Both branches take the two characters at indexes 13 and 14. For a
                    // 15-character IMEI, substring(13) is the same as substring(13, 15).
                    if (imeiGuid.length() > ((Logs.IMEI_LEN))) {
                        guidFlag = Integer.parseInt(imeiGuid.substring(
                                (Logs.IMEI_LEN) - 2, (Logs.IMEI_LEN)));
                    } else {
                        guidFlag = Integer.parseInt(imeiGuid.substring((Logs.IMEI_LEN) - 2));
                    }
                } catch (Throwable t) {
                    Logs.d(LOG_TAG, "Parse IMEI(" + imeiGuid + ") Last SNR Number Failed!");
                    t.printStackTrace();
                }

                // The upload is skipped when the two IMEI digits exceed sampleRatio × 100. For
                // example, digits "37" with ratio 0.5 gives 37 > 50, which is false, so the upload
                // goes ahead; with ratio 0.3, 37 > 30 is true, so the upload is skipped.
                if (guidFlag > (uploadCmd.sampleRatio * 100)) {
                    //因imei过滤不上报，不需要回调
                    return;
                }
            }
            if (uploadCmd.commandType == 3) {
                LogRecordManager.getInstance().uploadByCommand(guid, url, uploadCmd, callback, fileName);
            }
        }
    }

    public static void cancelAllUploadTask() {
        // Does nothing before a successful init.
        if (!sInitSuccess) {
            return;
        }
        LogRecordManager.getInstance().cancelAllUploadTask();
    }

    public static void exit() {
        // A second call, or a call before init, returns immediately.
        if (!sInitSuccess) {
            return;
        }
        // The flag is cleared before flushing, so log calls from here on go only to logcat while
        // the buffered lines are flushed and the writer shuts down.
        sInitSuccess = false;
        LogFileWriter.flushBuffer((UploadCallback) null);
        LogFileWriter.shutdown();
    }

    public static void onAction(Object... objects) {
        LogSDKHelper.getInstance().onAction(objects);
    }


    public static void upload(FileUploadRequest fileUploadRequest, List<File> fileList,
                              String guid, Map<String, String> extDataMap, Message callback) {

        LogSDKHelper.getInstance().upload(fileUploadRequest, fileList, guid, extDataMap, callback);
    }

    /**
     * 将当前所有buffer中的日志记录到日志文件当中
     */
    public static synchronized void writeAllBufferedLog2File() {
        // Synchronized on the Logs class. The flush runs whether or not init succeeded, with no
        // completion callback.
        LogFileWriter.flushBuffer((UploadCallback) null);
    }


    public static void startTiming(String functionName) {
        LogSDKHelper.getInstance().startTiming(functionName);
    }

    public static void printCostTime(String session, String sParam1, String sParam2, String method, long costTime) {
        LogSDKHelper.getInstance().printCostTime(session, sParam1, sParam2, method, costTime);
    }

    public static void printPerformanceData(String key, Object obj) {
        // An empty key is ignored. The value is written as "[key=value]", for example "[fps=58]",
        // and a null value is written as "null".
        if (!TextUtils.isEmpty(key)) {
            Logs.d("PangolinPerfItem", "[" + key + "=" +
                    obj + "]", true);
        }
    }

    public static void printUserActionValue(String key, Object value) {
        // Written as "[response] key=value", for example "[response] load=120"; printUserBehavior
        // uses the "[behavior] " prefix under the same tag.
        if (!TextUtils.isEmpty(key)) {
            Logs.d("UserAction1", "[response] " +
                    key + "=" + value, true);
        }
    }

    public static void printUserBehavior(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            Logs.d("UserAction1", "[behavior] " +
                    key + "=" + value, true);
        }
    }

    public static PerformanceRecorder getPermformanceRecorder(String performanceName) {
        // Returns the PerformanceRecorder that PerformanceRecorder.getInstance gives for this
        // name.
        return PerformanceRecorder.getInstance(performanceName);
    }
}
