/*
 * Runs a browser download through the video cache engine rather than a plain HTTP transfer.
 * Starting the task asks the cache task manager, reached through H5VideoPlayerManager, to create a
 * cache task with this object as owner; the manager then reports back through the
 * IWonderCacheTaskOwner callbacks. onWonderCacheTaskCreated stores the task and replays its size
 * and progress, and onCacheInfo records length, HTTP status and resume support. onCacheProgress
 * throttles status writes to the download provider, and onCacheCompletion marks the task done and
 * stops the cache task on an IO thread. onCacheError stops the cache task on the main thread and
 * then either cancels or fails the download, so cacheTask, mStatus and mCanceled are shared
 * between these callbacks and cancel.
 */
package com.tencent.mtt.browser.video;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.report.VideoReportHelper;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import com.tencent.xiafan.R;

public class WonderCacheDownloadTask extends DownloadTask implements IWonderCacheTaskOwner {

    /**
     * Assigned from the return of createCacheTask and again in onWonderCacheTaskCreated. It is
     * null until one of them runs, which every use checks.
     */
    IWonderCacheTask cacheTask;
    /**
     * Stays -1 until onCacheInfo copies the cache task's HTTP status.
     */
    protected int httpResponseCode = -1;
    /**
     * Named as the file name plus .qbdltmp inside the task folder; createTmpFile creates it and
     * deleteTmpFile removes it.
     */
    protected File tmpFile = null;// 下载过程中使用的临时文件，完成后删除
    int cacheMode = -1;// 是否使用缓存下载，1:是， -1：否
    /**
     * Filled by onCacheInfo and returned by getJumpUrl.
     */
    String jumpUrl = null;
    int retryCount = 0;
    /**
     * When true, startCacheTask replaces the file name with the one FileUtils.renameFileIfExist
     * returns. Resuming and failing clear it, so the current name is kept.
     */
    boolean renameOnStart = true;
    /**
     * Lets onCacheError move its handling onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public WonderCacheDownloadTask(boolean useCache, int taskId, byte category, String downloadFrom,
                                   String savePath, String theName, long fileSize, long writtenSize,
                                   boolean isSupportResume, String
                                           referer, int priority, boolean autoStart, long createTimeMillis, String cookie) {
        super(ContextHolder.getAppContext(), taskId, category,
                downloadFrom, savePath, theName, fileSize, writtenSize, isSupportResume,
                referer, priority, autoStart, createTimeMillis, cookie);
        // Stores the choice as 1 or -1 and ORs one bit into the base flag: 0x200 when caching,
        // 0x4000 otherwise. For example, a flag of 0 with useCache true becomes 0x200.
        cacheMode = useCache ? 1 : -1;
        if (useCache) {
            int t = getFlag();
            t |= 0x200;
            setFlag(t, false);
        } else {
            int t = getFlag();
            t |= 0x4000;
            setFlag(t, false);
        }
    }

    public WonderCacheDownloadTask(boolean useCache, int taskId, String downloadFrom,
                                   String savePath, String theName, long fileSize, long writtenSize,
                                   boolean isSupportResume, String
                                           referer, int priority, boolean autoStart) {
        super(ContextHolder.getAppContext(), taskId, downloadFrom,
                savePath, theName, fileSize, writtenSize, isSupportResume,
                referer, priority, autoStart);
        // Same cache mode and flag setup as the first constructor.
        cacheMode = useCache ? 1 : -1;
        if (useCache) {
            int t = getFlag();
            t |= 0x200;
            setFlag(t, false);
        } else {
            int t = getFlag();
            t |= 0x4000;
            setFlag(t, false);
        }
    }

    public WonderCacheDownloadTask(boolean useCache, String downloadFrom, String savePath,
                                   String theName, long fileSize, String referer) {
        super(ContextHolder.getAppContext(), downloadFrom, savePath, theName, fileSize,
                referer);
        // Same cache mode and flag setup as the other constructors.
        cacheMode = useCache ? 1 : -1;
        if (useCache) {
            int t = getFlag();
            t |= 0x200;
            setFlag(t, false);
        } else {
            int t = getFlag();
            t |= 0x4000;
            setFlag(t, false);
        }
    }

    @Override
    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    @Override
    public final int getPriority() {
        // Reports 0 whatever priority was given to the constructor; because the method is final,
        // subclasses cannot change it.
        return 0;
    }

    @Override
    public final boolean supportParallelDownload() {
        // Parallel download is allowed only while Apn reports free Wi-Fi.
        return Apn.isFreeWifi();
    }

    /**
     * 修改名字
     */
    @Override
    public void rename(String name) {
        if (mStatus == 3) {// 任务已经完成，必须把文件改名
            File f = new File(getFileFolderPath(), getFileName());
            File t = new File(getFileFolderPath(), name);
            // The file is moved only if it exists. setFileName below updates the stored name in
            // every status, not only status 3.
            if (f != null && f.exists()) {
                f.renameTo(t);
            }
        }
        setFileName(name, false);
    }


    @Override
    public void cancel() {
        LogUtils.d("VideoDownloadTask", "Cancel task.");
        // mCanceled makes the body run once; later calls do nothing.
        if (mCanceled == false) {
            LogUtils.d("VideoDownloadTask", "Cancel task implemented.");
            mCanceled = true;
            // For statuses 1, 2, 8, 9, 10 and 11, the cache task is first stopped through the
            // manager when both exist. Every status ends in taskCanceled.
            if (getStatus() == 1 ||
                    getStatus() == 2 ||
                    getStatus() == 11 ||
                    getStatus() == 8 ||
                    getStatus() == 9 ||
                    getStatus() == 10) {
                if (cacheTask != null) {
                    IWonderCacheTaskMgr tm = getWonderCacheMgr();
                    if (tm != null) {
                        tm.stopCacheTask(cacheTask, this);
                    }
                }

                taskCanceled();
            } else {
                LogUtils.d("VideoDownloadTask", "Cancel taskCanceled");

                taskCanceled();
            }
        }
    }

    @Override
    public void setForground(boolean bForground1) {
        // Ignores the argument and always marks the task as foreground.
        mIsForground = true;
    }

    @Override
    public boolean canMemoryCache() {
        return false;
    }

    @Override
    public void downloadTaskInSectionDeterminedMode() {// 恢复之前的任务
        LogUtils.d("VideoDownloadTask", "resume unfinished task");
        // A task cancelled before resuming is reported as cancelled instead of restarting.
        // Otherwise renameOnStart is cleared, so the resumed download keeps its current file name.
        if (mCanceled) {
            taskCanceled();
        } else {
            renameOnStart = false;
            downloadTaskInProbeFileLenMode();
        }
    }

    @Override
    public void downloadTaskInProbeFileLenMode() {
        // Does nothing once cancelled. mkdir creates only the last folder level, not missing
        // parents, before the cache task starts.
        if (!mCanceled) {
            File f = new File(getFileFolderPath());
            if (!f.exists()) {
                f.mkdir();
            }
            startCacheTask();
        }
    }


    @Override
    public int getProgress() {
        // Set by onCacheProgress.
        return mPercent;
    }

    @Override
    public long getWrittenSize() {
        // Set by onCacheProgress and onCacheCompletion.
        return mDownloadedSize;
    }

    @Override
    public void fixDownloadStatus() {
    }

    @Override
    public void updateCostTime() {
        // Does nothing until a cache task exists.
        if (cacheTask != null) {
            cacheTask.updateCostTime();
        }
    }

    /**
     * 任务失败之后的处理
     */
    protected void handleTaskFailed() {
        LogUtils.d("VideoDownloadTask",
                "handleTaskFailed mDownloadErrorCode =" + mDownloadErrorCode);

        // Clearing the flag means a later start keeps this name instead of picking a new one.
        renameOnStart = false;
        // The status 5 guard means a repeated failure neither deletes the file again nor notifies
        // observers twice.
        if (mStatus != 5) {
            setStatus((byte) 5);
            String mDownloadFileName = getFileName();
            String mDownloadFilePath = getFileFolderPath();

            // Deletes the final file, not the .qbdltmp file, but only when both name and folder
            // are non-empty.
            if (!TextUtils.isEmpty(mDownloadFileName) && !TextUtils.isEmpty(mDownloadFilePath)) {
                File file = new File(mDownloadFilePath, mDownloadFileName);
                if (file.exists()) {
                    file.delete();
                }
            }
            fireObserverEvent(mStatus);
        }
    }

    boolean createTmpFile() {
        // The path is fixed on the first call, so a later change of file name does not move it.
        if (tmpFile == null) {
            tmpFile = new File(getFileFolderPath(), getFileName() + ".qbdltmp");
        }
        if (!tmpFile.exists()) {
            try {
                // An IOException is logged and returned as false; startCacheTask carries on
                // whatever the result.
                tmpFile.createNewFile();
            } catch (IOException e) {
                LogUtils.e("VideoDownloadTask", e);
                return false;
            }
        }
        LogUtils.d("devuser", "createTmpFile mDownloadTmpFile:" + tmpFile.getAbsolutePath());

        return true;
    }

    /**
     * 删除download临时文件，不会删除正式文件
     */
    boolean deleteTmpFile() {
        // Returns true when there is nothing to delete, so false means only a delete that did not
        // succeed.
        if (tmpFile != null && tmpFile.exists()) {
            return tmpFile.delete();
        }
        return true;
    }

    void startCacheTask() {
        if (renameOnStart) { // 如果是重新开始, 就必须解决掉文件名字问题
            LogUtils.d("devuser", "startCacheTask beforerename getFileName():" +
                    getFileName());
            // The returned name replaces the task's name before the tmp file and cache task use
            // it, so both are created under the new name.
            setFileName(FileUtils.renameFileIfExist(getFileFolderPath(), getFileName()), false);
            LogUtils.d("devuser", "startCacheTask after rename getFileName():" +
                    getFileName());

        }
        createTmpFile();
        H5VideoPlayerManager mgr = H5VideoPlayerManager.getInstance();
        IQbVideoManager vMgr = mgr.getVideoManager();
        // Without a video manager, nothing is created and cacheTask keeps its earlier value.
        if (vMgr != null) {
            IWonderCacheTaskMgr taskMgr = vMgr.getWonderCacheMgr();
            Bundle intent = new Bundle();
            HashMap<String, String> header = new HashMap<>();
            String cookie;
            // A cookie set on the task takes precedence; otherwise the browser cookie manager is
            // asked for the download URL's cookie. Empty cookie and referer values are left out of
            // the header map.
            if (TextUtils.isEmpty(getCookie())) {
                cookie = BrowserFeatureHolder.getCookieManager()
                        .getCookie(mDownloadUrl, false);
            } else {
                cookie = getCookie();
            }
            if (!TextUtils.isEmpty(cookie)) {
                header.put("Cookie", cookie);
            }
            String refer = getReferer();
            if (!TextUtils.isEmpty(refer)) {
                header.put("Referer", refer);
            }
            // Passes -1, this task as owner and an empty Bundle, so the manager's callbacks come
            // back to the methods below.
            cacheTask = taskMgr.createCacheTask(-1, mDownloadUrl, getFileName(),
                    getFileFolderPath(), header, this, intent);
        }
    }

    @Override
    public void onCacheInfo(final IWonderCacheTask task) {
        // updateFileSize runs right after mFileSize changes, so the new content length is applied
        // before the rest is copied.
        mFileSize = task.getContentLength();
        updateFileSize();
        httpResponseCode = task.getHttpStatus();
        mIsSupportResume = task.isSupportResume();
        jumpUrl = task.getJumpUrl();
        LogUtils.d("VideoDownloadTask", "onCacheInfo:" + mFileSize + ", mHttpResponseCode:" +
                httpResponseCode);
    }

    @Override
    public void onCacheError(final IWonderCacheTask task, final int errorCode, final String error) {
        LogUtils.d("VideoDownloadTask", "onCacheError, errorCode:" + errorCode + ", msg:" + error);
        // A null task with code -21056 is handled at once on the calling thread: the service
        // cancels the download, the task is marked failed, and a cancelled toast is shown. The
        // main-thread path is skipped.
        if (task == null && errorCode == -21056) {
            IBussinessDownloadService downloadservice =
                    QBContext.getInstance().getService(IBussinessDownloadService.class);
            downloadservice.cancelTask(getDownloadTaskId());
            mDownloadErrorCode = errorCode;
            mErrorDes = error;
            handleTaskFailed();
            ToastWidget toast = new ToastWidget(ResourceUtils.getString(R.string.video_download_cancelled_tip),
                    "", 4000);
            toast.show();
            return;
        }
        // Connectivity is sampled on the calling thread, so the branch below uses the state at
        // error time, not when the runnable runs.
        final boolean networkConnected = Apn.isNetworkConnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean stopcache = false;
                IWonderCacheTaskMgr tm = getWonderCacheMgr();
                stopcache = tm != null && cacheTask != null;
                if (stopcache) {
                    stopcache = tm.stopCacheTask(cacheTask, WonderCacheDownloadTask.this);
                }
                // The rest runs only when a manager and cache task exist and stopCacheTask returns
                // true.
                if (stopcache == false) {
                    return;
                }
                if (task != null) {
                    mCostTime = task.getCostTime();
                }
                // Code -21051 pauses the cache task, cancels the download instead of failing it,
                // fires the ext event and reports a cache error event.
                if (errorCode == -21051) {
                    if (cacheTask != null) {
                        cacheTask.pause(false);
                    }
                    IBussinessDownloadService downloadservice =
                            QBContext.getInstance().getService(IBussinessDownloadService.class);
                    downloadservice.cancelTask(getDownloadTaskId());
                    fireExtEvent();
                    VideoReportHelper.reportEvent(VideoReportHelper.EVENT_CACHE_ERROR);
                } else if (networkConnected == false) {
                    if (cacheTask != null) {
                        cacheTask.pause(false);
                    }
                    IBussinessDownloadService downloadservice =
                            QBContext.getInstance().getService(
                                    IBussinessDownloadService.class);
                    downloadservice.cancelTask(getDownloadTaskId());
                    fireExtEvent();
                } else {
                    // Any other error marks the task failed. A toast follows only for codes
                    // strictly between -21999 and -20000: for example, -21003 shows one and -20000
                    // does not.
                    mDownloadErrorCode = errorCode;
                    mErrorDes = error;
                    handleTaskFailed();
                    if (networkConnected == true && errorCode > -21999 && errorCode < -20000) {

                        // With a referer, the 4000 ms toast has a button that closes the current
                        // window and opens the referer in the current window. Without one, a plain
                        // 3000 ms toast is shown.
                        if (!TextUtils.isEmpty(getReferer())) {
                            ToastWidget toast = new ToastWidget(ResourceUtils.getString(R.string.video_download_failed_open_page_tip),
                                    ResourceUtils.getString(R.string.video_download_open_page),
                                    4000);
                            toast.setOnButtonClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    AppWindowController.getInstance().closeCurrentWindow();
                                    H5VideoPlayerManager.getInstance().openUrlInCurrent
                                            (getReferer());
                                }
                            });
                            toast.show();
                        } else {
                            ToastWidget toast = new ToastWidget(ResourceUtils.getString(R.string.video_download_failed_tip),
                                    "", 3000);
                            toast.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCacheCompletion(final IWonderCacheTask task, long readed, long total,
                                  boolean merged) {
        LogUtils.d("VideoDownloadTask", "onCacheCompletion, megered:" + merged + "," + readed + "/"
                + total + "," + getFileName());
        // Only a merged completion counts. A task already at status 3 is ignored, so observers are
        // told once.
        if (merged && mStatus != 3) {
            mFileSize = total;
            updateFileSize();
            mDownloadedSize = readed;
            // The task is complete only if some bytes were read and readed equals total. For
            // example, 0/0 or 900/1000 updates the sizes but leaves the status unchanged.
            if (readed != 0 && readed == total) {
                LogUtils.d("VideoDownloadTask", "onCacheCompletion:" + mStatus);
                setStatus((byte) 3);
                fireObserverEvent(mStatus);
                // Stopping the cache task and deleting the tmp file run on an IO thread after
                // observers have seen status 3. The tmp file is deleted only when cacheTask is
                // set.
                BrowserExecutorSupplier.postForIoTasks(
                        new BrowserExecutorSupplier.BackgroundRunable() {
                            @Override
                            public void doRun() {
                                if (cacheTask != null) {
                                    IWonderCacheTaskMgr tm = getWonderCacheMgr();
                                    if (tm != null) {
                                        tm.stopCacheTask(cacheTask, WonderCacheDownloadTask.this);
                                    }
                                    deleteTmpFile();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Time of the last status write, used to allow at most one write per second.
     */
    private long lastProgressTime = 0;

    @Override
    public void onCacheProgress(IWonderCacheTask task, int pecent, long readedSize, int extra) {
        // Once the task is complete, late progress is ignored so it cannot overwrite the final
        // sizes.
        if (mStatus != 3) {
            this.mPercent = pecent;
            this.mDownloadedSize = readedSize;
            long now = System.currentTimeMillis();
            // Percent and size change on every call, but writes happen only after more than 1000
            // ms. For example, after a write at t, a call at t+600 skips and a call at t+1200
            // writes; the first call always writes because the time starts at 0.
            if (mCanceled == false && (now - lastProgressTime) > 1000) {
                lastProgressTime = now;
                // Only status 1 or 2 moves to 2. The in-memory status is set without the database,
                // then only id and status are written through DownloadproviderHelper.
                if ((mStatus == 1 || mStatus == 2)
                        && mCanceled == false) {
                    setStatusWithoutDB((byte) 2);
                    ContentValues cv = new ContentValues();
                    cv.put("id",
                            getDownloadTaskId());
                    cv.put("status",
                            getStatus());
                    DownloadproviderHelper.updateTask(cv);
                    fireObserverEvent(mStatus);
                }
            }
        }
    }

    @Override
    public String getJumpUrl(String oldUrl) {
        // oldUrl is ignored; the value is whatever onCacheInfo last stored, null before that.
        return jumpUrl;
    }

    IWonderCacheTaskMgr getWonderCacheMgr() {
        // Looked up fresh on each call; it is null when no video manager is available, which each
        // caller checks.
        IWonderCacheTaskMgr tm = null;
        H5VideoPlayerManager mgr = H5VideoPlayerManager.getInstance();
        IQbVideoManager vMgr = mgr.getVideoManager();
        if (vMgr != null) {
            tm = vMgr.getWonderCacheMgr();
        }
        return tm;
    }

    @Override
    public void onWonderCacheTaskCreated(IWonderCacheTask task) {
        // Overwrites any task stored from createCacheTask; a null argument clears it.
        cacheTask = task;
        LogUtils.d("VideoDownloadTask", "careate task is run:" + cacheTask + ", for url:" +
                mDownloadUrl);
        if (cacheTask != null) {
            // Passes the final folder and name to the task, then replays onCacheInfo and
            // onCacheProgress with the task's current values, using -1 as extra. This sets size
            // and progress before the first real callback.
            cacheTask.setFinalCacheDir(getFileFolderPath());
            cacheTask.setFinalCacheFile(getFileName());
            onCacheInfo(cacheTask);
            onCacheProgress(cacheTask, cacheTask.getProgress(), cacheTask.getDownloadedSize(), -1);
        }
    }
}
