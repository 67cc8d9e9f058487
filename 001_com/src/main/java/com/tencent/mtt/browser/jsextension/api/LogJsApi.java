/*
 * Collects the browser's local log files and uploads them when page JavaScript asks, but only for
 * pages on two forum hosts whose query contains fromwhere, and only while on Wi-Fi. prepare starts
 * building upload tasks in the background early. report either starts that build or waits for it,
 * then hands the finished tasks to the TaskScheduler. A one-byte reportState guarded by lock links
 * the two calls and the background job: 0 idle, 1 building, 2 building with a report waiting, 3
 * tasks ready. The background job ends in state 3 and calls report itself when one was waiting.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.http.Apn;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.file.facade.IFileManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LogJsApi extends JsApiBase {
    /**
     * Upload tasks built by the background job; report swaps in a fresh list under lock so the old
     * one can be scheduled outside it.
     */
    ArrayList<Task> tasks = new ArrayList<Task>();
    private JsHelper helper;
    byte reportState = 0;
    /**
     * Zero-length array used only as the monitor for reportState, tasks and the sequence lookup.
     */
    byte[] lock = new byte[0];
    private String reportUrl;
    
    public LogJsApi(JsHelper helper, String reportUrl) {
        super(helper);
        this.reportUrl = reportUrl;
        this.helper = helper;
    }
    
    /** The log collector, by default this machine; the system property "log.upload.server" moves it. */
    static String logUploadServer() {
        return System.getProperty("log.upload.server", "http://127.0.0.1:18091");
    }

    /**
     * The host comparison ignores case and the query is lowercased, so FromWhere matches too. A
     * URL with no query makes getQuery return null; the resulting exception is caught and logged,
     * giving false, as does a malformed URL.
     */
    private boolean canReportOverWifi() {
        String url = helper.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL u = new URL(url);
            String host = u.getHost();
            String query = u.getQuery().toLowerCase();
            if (("forum.example".equalsIgnoreCase(host) || "forum-test.example".equalsIgnoreCase(host))
                    && query.indexOf("fromwhere") >= 0
                    && Apn.isWifiMode()) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("jsLogReporter", e);
        }
        
        return false;
    }
    
    @JavascriptInterface
    public void prepare() {
        if (!canReportOverWifi()) return;
        synchronized (lock) {
            // Only state 0 starts a job, so repeated prepare calls, or a call while a build is
            // under way, start no second job.
            if (reportState != 0) {
                return;
            }
            reportState = 1;
        }
        BrowserExecutorSupplier.postForTimeoutTasks(new LogFileUploadTask());
    }
    
    @JavascriptInterface
    public void report() {
        if (!canReportOverWifi()) return;
        ArrayList<Task>copy = null;
        synchronized(lock) {
            switch(reportState) {
                case 0:
                    LogUtils.d("jsLogReporter", "还没创建日志呢，先创建日志");
                    reportState = 2;// report in Tasks
                    BrowserExecutorSupplier.postForTimeoutTasks(new LogFileUploadTask());
                    break;
                case 1:
                    LogUtils.d("jsLogReporter", "延迟上报");
                    reportState = 2;// report in Tasks
                    break;
                // A report is already waiting for the running build, so this call adds nothing.
                case 2:
                    break;
                case 3:
                    LogUtils.d("jsLogReporter", "开始上报");
                    // State 3: take the built tasks and reset to 0 so that a later report begins a
                    // fresh build; the tasks are scheduled after the lock is released.
                    copy = tasks;
                    tasks = new ArrayList<Task>();
                    reportState = 0;
                    break;
            }
        }
        if (copy != null) {
            for (Task task : copy) {
                TaskScheduler.getInstance().addTask(task);
            }
        }
    }
    
    TaskObserver taskObserver = new TaskObserver() {

        @Override
        public void onTaskStarted(Task task) {
        }

        @Override
        public void onTaskProgress(Task task) {
        }

        @Override
        public void onTaskFailed(Task task) {
            LogUtils.d("jsLogReporter", task.mTaskType  + "上报失败");
        }

        @Override
        public void onTaskExtEvent(Task task) {
        }

        @Override
        public void onTaskCreated(Task task) {
        }

        @Override
        public void onTaskCompleted(Task task) {
            LogUtils.d("jsLogReporter", task.mTaskType  + "上报成功");
        }

    };
    
    private class LogFileUploadTask extends BrowserExecutorSupplier.BackgroundRunable {
        @Override
        @JavascriptInterface
        public void doRun() {
            LogUtils.d("jsLogReporter", "开始生成日志文件");
            // generate log
            String[] sources = BrowserFeatureHolder.getInstance().getLogFilePaths();
            boolean needReport = false;
            // A null path array yields no tasks, but the state still moves to 3 below.
            if (sources != null) {
                // tag layout: flag << 24 | total << 16 | index << 8 | 3
                int flag = getLogFlag();
                
                for (int i = 0; i < sources.length; i++) {
                    String file = sources[i];
                    File f = new File(file);
                    // Missing, non-regular and empty files are skipped, so fewer tasks than
                    // sources.length can result, while each tag still carries the full length and
                    // the original index.
                    if (!f.exists() || !f.isFile() || f.length() == 0) {
                        continue;
                    }
                    LogUtils.d("jsLogReporter", "载入日志文件");
                    ByteBuffer buff = FileUtils.read(f);
                    if (buff == null || buff.position() == 0) {
                        FileUtils.getInstance().releaseByteBuffer(buff);
                        continue;
                    }
                    // The buffer position is used as the number of bytes read, so it is rewound
                    // before the bytes are copied into an array of that size; the pooled buffer is
                    // then released.
                    byte[] bytes = new byte[buff.position()];
                    ((Buffer) buff).position(0);
                    buff.get(bytes);
                    FileUtils.getInstance().releaseByteBuffer(buff);
                    String taskTag = null;
                    Task task = null;
                    taskTag = buildTaskTag(flag, sources.length, i);   
                    // The file index is passed narrowed to a byte; each task posts to the
                    // collector's /upload path, runs as a background task and reports to
                    // taskObserver.
                    task = QBContext.getInstance().getService(IFileManager.class).createFileUploadTask(logUploadServer() + "/upload", (byte)i, bytes, "q-proxy-log", taskTag, null, true);
                    task.setIsBackgroudTask(true);
                    task.addObserver(taskObserver);
                    synchronized(lock) {
                        tasks.add(task);
                    }
                    LogUtils.d("jsLogReporter", "载入完毕");
                }
            }
            // A report call made during the build set state 2, which becomes a direct report once
            // the state is 3. report checks the page again, so if the page no longer qualifies,
            // the tasks stay queued in state 3.
            synchronized(lock) {
                if (reportState == 2) {
                    needReport = true;
                }
                reportState = 3;
            }
            if (needReport) {
                report();
            }
        }
    }
    
    /**
     * Called once per build, so all files of one build share a flag taken as the next value of the
     * live-log sequence.
     */
    int getLogFlag() {
        synchronized (lock) {
            return PublicSettingManager2.getInstance().nextLiveLogSeq();
        }
    }
    
    /**
     * Packs flag into the top byte, then total, then pos, with 3 in the low byte. For flag 5,
     * total 3, pos 1: 83886080 | 196608 | 256 | 3 = 84082947. A flag of 128 or more sets the sign
     * bit and gives a negative string, and total or pos above 255 spills into the field above.
     */
    String buildTaskTag(int flag, int total, int pos) {
        int tag = (flag << 24) |
                (total << 16) |
                (pos << 8) |
                3;
        return String.valueOf(tag);
    }
}
