/*
 * Runs a time-limited Android method trace and uploads the result. startTracingDelayed schedules
 * startTracing 20000 ms later. startTracing starts Debug method tracing into a timestamped file
 * and schedules doStopTracing a further 20000 ms later. doStopTracing ends the trace and hands the
 * file to uploadTrace, whose handler deletes it when the upload reports status 2. The static
 * tracing flag links these steps: repeated starts are ignored while a trace runs, and a stop with
 * no trace running does nothing. traceFile keeps the path of the last trace for the upload.
 */
package com.tencent.mtt.debug;

import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.log.logrecord.FileUploadRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodTracer {
    /**
     * Set only after Debug.startMethodTracing returns without throwing, and cleared in
     * doStopTracing after the upload has been queued.
     */
    public static boolean tracing = false;
    static File traceFile = null;

    public MethodTracer() {
    }

    public static void startTracingDelayed() {
        // 20000 ms delay before tracing actually starts.
        TaskRunner.getInstance().postDelayed(new Runnable() {
            public void run() {
                MethodTracer.startTracing();
            }
        }, 20000);

        // Shown immediately, before the delayed start.
        MttToaster.show("20\u79d2\u540e\u5f00\u59cbstartMethodTracing...", 0);
    }

    public static void stopTracing() {
        // A manual stop. The timer's later doStopTracing then finds tracing false and does
        // nothing.
        MethodTracer.doStopTracing();
    }

    static void startTracing() {
        if (!MethodTracer.tracing) {
            final String processName = ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext());

            // The toast appears only in the process that the ThreadUtils check accepts; the log
            // line below is written in every process.
            if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
                MttToaster.show("startMethodTracing...", 0);
            }

            LogUtils.d("DebugBroadcastReceiver", "[" + processName + "] startMethodTracing");

            // build trace file path
            String traceFilePath = buildTraceFilePath();
            try {
                Debug.startMethodTracing(traceFilePath);
                // Debug.startMethodTracing appends ".trace" to a path without that extension, so
                // this File points at the file actually written.
                traceFile = new File(traceFilePath + ".trace");
                MethodTracer.tracing = true;
            } catch (Throwable e) {
                MttToaster.show("startMethodTracing error!", 0);
                MethodTracer.tracing = false;
            }

            if (MethodTracer.tracing) {
                // Caps the trace at about 20000 ms unless stopTracing runs first.
                TaskRunner.getInstance().postDelayed(new Runnable() {
                    public void run() {
                        MethodTracer.doStopTracing();
                    }
                }, 20000);
            }
        }
    }

    static void doStopTracing() {
        if (tracing) {
            final String processName = ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext());
            LogUtils.d("DebugBroadcastReceiver", "[" + processName + "] stopMethodTracing");
            Debug.stopMethodTracing();

            if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
                MttToaster.show("stopMethodTracing...", 0);
            }

            // upload trace file
            uploadTrace();
            MethodTracer.tracing = false;
        }
    }

    static String buildTraceFilePath() {
        File traceDir = new File(FileUtils.getQQBrowserDir(), "trace");
        if (!traceDir.exists()) {
            traceDir.mkdirs();
        }

        // ':' becomes '-', so a sub-process name such as "app:svc" yields a file name without a
        // colon, like ".../trace/app-svc_yyyy.MM.dd_HH.mm.ss".
        String processName = ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext()).replace(':', '-');
        String timeString = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date());

        return traceDir.getAbsolutePath() + "/" + processName + "_" + timeString;
    }

    static void uploadTrace() {
        if (traceFile != null && traceFile.exists()) {
            final String processName = ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext());
            LogUtils.d("DebugBroadcastReceiver", "[" + processName + "] upload trace: " + traceFile.getAbsolutePath()
                    + "(" + (traceFile.length() / 1000) + "KB)");

            FileUploadRequest request = new FileUploadRequest();
            request.setOptions(7);

            Map<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("ft_name", "performance");
            extraParams.put("module", "trace");
            extraParams.put("code", "102");
            extraParams.put("code_type", "Normal");

            List<File> files = new ArrayList<File>();
            files.add(traceFile);

            // Replies are handled on the looper from BrowserExecutorSupplier. Logs.upload receives
            // the message from obtainMessage and reports its status in arg1.
            Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()) {
                @Override
                public void handleMessage(Message msg) {
                    int status = msg.arg1;
                    LogUtils.d("DebugBroadcastReceiver", "[" + processName + "] handleMessage: " + status);
                    switch (status) {
                        case 2: {
                            // uploaded, the local trace file is no longer needed
                            if (traceFile != null && traceFile.exists()) {
                                try {
                                    traceFile.delete();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };

            Logs.upload(request, files, null, extraParams, handler.obtainMessage());
        }
    }
}
