/*
 * Shows a loading dialog whose progress bar is driven one of two ways, chosen by the mode passed
 * in. Mode 2 runs a daemon timer that fills the bar on its own and closes the dialog once progress
 * passes 100. Mode 1 registers the dialog with DownloadTaskManager and mirrors the progress,
 * completion and failure of the one download task it tracks. Every view change goes through a
 * main-looper Handler, so timer ticks on the timer thread never touch views directly. show starts
 * whichever source the mode selects and dismiss stops it, so the two calls belong together.
 */
package com.tencent.mtt.browser.download.bt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;

import java.util.Timer;
import java.util.TimerTask;
import com.tencent.xiafan.R;

public class DownloadProgressDialog extends AlertDialog2 implements
        TaskObserver {

    QBLoadingView loadingView = null;
    Timer refreshTimer = null;
    /**
     * Written by the timer thread or the task callbacks and read by the handler when message 3
     * arrives.
     */
    int progress = 0;

    /**
     * 1 tracks a download task and 2 runs the timed fill; with any other value show and dismiss
     * start nothing, so the bar stays where it is.
     */
    int mode = 0;
    Handler handler = null;

    /**
     * Receives onCancelClicked(true) after the dialog closes because the tracked download failed.
     */
    DownloadChooserDialog callback = null;

    private DownloadTask task;

    public DownloadProgressDialog(Context context,
                                  DownloadChooserDialog callback, int mode) {

        super(context, null, null, ResourceUtils
                .getString(R.string.loadingDialogText));
        loadingView = new QBLoadingView(context);
        this.mode = mode;
        this.callback = callback;
        // Bound to the main looper so each message runs on the UI thread whichever thread posted
        // it: 1 closes the dialog, 2 closes it and reports a cancel to the chooser, 3 copies
        // progress into the loading view.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    dismiss();
                    break;
                case 2:
                    dismiss();
                    DownloadProgressDialog.this.callback.onCancelClicked(true);
                    break;
                case 3:
                    loadingView.setProgress(progress);
                    break;
                }
            }
        };

        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.loadingViewHeight));
        loadingView.setLayoutParams(pr);
        setCustomContent(loadingView);
        loadingView.setColorId(R.color.themeColor);
    }

    public void startRefreshTimer() {
        progress = 0;
        if (refreshTimer == null) {
            // Passing true makes the timer a daemon thread, so it does not keep the process alive
            // on its own.
            refreshTimer = new Timer("DownloadRefreshTimer", true);
            // Advance the progress by 10 every 100 ms and close the dialog after 100.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Trace: ticks at 0, 100, ... 900 ms raise progress to 10 through 100 and post
                    // message 3; the eleventh tick at 1000 ms makes it 110, posts message 1 and
                    // cancels the timer, so the dialog closes about one second after it opens.
                    progress += 10;
                    if (progress <= 100) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        refreshTimer.cancel();
                    }
                }
            }, 0, 100);
        }

    }

    public void setMessage(String message) {
        loadingView.setLoadingText(message);
        loadingView.invalidate();
    }

    @Override
    public void show() {
        super.show();
        if (mode == 2) {
            startRefreshTimer();
        } else if (mode == 1) {
            DownloadTaskManager taskManage;
            // The singleton is fetched while holding the application context's monitor; dismiss
            // takes the same lock.
            synchronized (ContextHolder.getAppContext()) {
                taskManage = DownloadTaskManager.getInstance();
            }
            // From here on the task callbacks below are called, and each of them filters by the
            // tracked task's ID.
            taskManage.addTaskObserver(this);
            loadingView.setProgress(0);
        }
    }

    @Override
    public void dismiss() {
        // Cancelling here stops further ticks from posting messages after the dialog is gone;
        // cancelling an already cancelled Timer has no effect.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.dismiss();
        // Removing the observer mirrors the registration in show, so a closed mode-1 dialog stops
        // receiving task events.
        if (mode == 1) {
            DownloadTaskManager taskManage;
            synchronized (ContextHolder.getAppContext()) {
                taskManage = DownloadTaskManager.getInstance();
            }
            taskManage.removeTaskObserver(this);
        }
    }

    @Override
    public void onTaskCreated(Task arg0) {

    }

    @Override
    public void onTaskStarted(Task arg0) {
    }

    @Override
    public void onTaskProgress(Task arg0) {
        // Only DownloadTask events with the tracked task's ID move the bar; other tasks only
        // produce the log line.
        if (arg0 instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) arg0;
            if (downloadTask.getDownloadTaskId() == task.getDownloadTaskId()) {
                // Called on the observer's thread, so the view is updated through handler.
                progress = downloadTask.getProgress();
                handler.sendEmptyMessage(3);
            }
            Log.i("rb", "onTaskProgress" + downloadTask.getDownloadedSize());
        }
    }

    @Override
    public void onTaskCompleted(Task arg0) {
        if (arg0 instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) arg0;
            // Message 1 is queued for the UI thread, while openFile is called right away on the
            // callback's thread, using the task's folder and file name joined by a slash.
            if (downloadTask.getDownloadTaskId() == task.getDownloadTaskId()) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
                IFileOpenManager fManager = QBContext.getInstance().getService(
                        IFileOpenManager.class);
                // If the file-open service is not returned, the dialog still closes but nothing is
                // opened.
                if (fManager != null) {
                    fManager.openFile(downloadTask.getFileFolderPath()
                                    + "/" + downloadTask.getFileName(),
                            3);
                }

            }
        }
    }

    @Override
    public void onTaskFailed(Task arg0) {
        if (arg0 instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) arg0;
            // A failed task closes the dialog and, through message 2, calls the chooser's
            // onCancelClicked(true).
            if (downloadTask.getDownloadTaskId() == task.getDownloadTaskId()) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }

    }

    @Override
    public void onTaskExtEvent(Task arg0) {
    }

}
