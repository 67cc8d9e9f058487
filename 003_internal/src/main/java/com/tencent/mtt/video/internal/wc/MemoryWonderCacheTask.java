/*
 * Streams a video into a fixed-size in-memory ring buffer, with file caching turned off. start()
 * opens an HTTP downloader at seekOffset + loadedBytes, or takes over the type detector's
 * already-connected one. onDownloadProgress writes the received bytes into the ring buffer, and
 * fillBuffer drains it for the reader. onConnected folds loadedBytes into seekOffset, so counting
 * restarts with each connection, and seek stops the current downloader and reconnects at the new
 * offset, except for live FLV. Public calls and downloader callbacks synchronize on the task and
 * share memBuffer, downloader and the offset fields.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;

import java.io.IOException;

public class MemoryWonderCacheTask extends WonderCacheTaskBase implements IHttpDownloader.IHttpDownloaderListener {
    private static final String TAG = "MemoryWonderCacheTask";
    /**
     * onCacheProgress fires only once more than 409600 bytes have loaded since the last report, so
     * a download of 1 MB reports about twice.
     */
    private static final long PROGRESS_UPDATE_STEP = 400 * 1024;

    private RingByteArrayBuffer memBuffer;
    private IHttpDownloader downloader;
    /**
     * Absolute stream offset where the current connection begins; loadedBytes counts bytes written
     * since then, and their sum is the offset the next connection requests.
     */
    private long seekOffset;
    private long loadedBytes = 0;
    private long latestProgressUpdate = 0;
    /**
     * Taken from the detector in start(); when true, seek leaves the download alone and
     * onConnected forces contentLength to 0.
     */
    private boolean mIsFlvLiving = false;

    @Override
    public int getVideoType() {
        return -1;
    }

    @Override
    public long getRemainingSize() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        return getState() == IWonderCacheTaskInter.TaskState.State_Completed;
    }

    @Override
    public boolean isDownloading() {
        // Any exception while querying the downloader state is swallowed and reported as not
        // downloading.
        boolean isDownloading = false;
        if (downloader != null) {
            try {
                isDownloading = (downloader.getDownloadState() == IHttpDownloader.DownloaderState.CONNECTED);
            } catch (Exception e) {
            }
        }
        return isDownloading;
    }

    public MemoryWonderCacheTask(IQQBrowserContext qbContext, String preloadUrl, int maxsize) {
        super(qbContext, preloadUrl);
        mUserFileCache = false;
        memBuffer = new RingByteArrayBuffer(maxsize);
    }

    /**
     * Wraps already-fetched bytes in a 2 MB buffer; loadedBytes and contentLength take the count
     * write returns, and the Completed state makes start() refuse and fillBuffer return -1 once
     * the bytes are read.
     */
    public MemoryWonderCacheTask(IQQBrowserContext qbContext, String url, byte[] headerdata, int len) {
        this(qbContext, url, 2 * 1024 * 1024);
        int readed = memBuffer.write(headerdata, 0, len);
        loadedBytes = readed;
        contentLength = loadedBytes;
        LogUtils.d(TAG, "MemoryWonderCacheTask onDownloadCompleted:");

        setState(IWonderCacheTaskInter.TaskState.State_Completed);
    }

    @Override
    public synchronized long seek(int segIndex, long offset, int whence) {
        LogUtils.d(TAG, "Seek:" + offset + ", whence=" + whence);
        // A negative offset is echoed back without touching the download.
        if (offset < 0) {
            return offset;
        }

        if (mIsFlvLiving) {
            return offset;
        }

        // The old downloader is dropped and loadedBytes zeroed, so start() resets the buffer and
        // connects at exactly offset; if the task is already Completed, start() returns false and
        // nothing reconnects.
        if (downloader != null) {
            downloader.stop();
            downloader = null;
        }
        seekOffset = offset;
        loadedBytes = 0;
        start();
        return offset;
    }

    @Override
    public synchronized int fillBuffer(byte[] dataBuffer, int start, int length) {
        int readLen = 0;

        readLen = memBuffer.read(dataBuffer, start, length);

        int ret = readLen;

        // An empty read means end of stream (-1) only when Completed; otherwise the base class
        // decides the code for waiting on data.
        if (readLen == 0) {
            if (getState() == IWonderCacheTaskInter.TaskState.State_Completed) {
                ret = -1; // all data has been read
            } else {
                ret = getRetCodeWhenNoData();
            }
        }

        return ret;
    }

    @Override
    public synchronized boolean start() {
        // Completed tasks never restart, including those built from header data.
        if (getState() == IWonderCacheTaskInter.TaskState.State_Completed)
            return false;

        LogUtils.d(TAG, "start url:" + url + ", seekOffset=" + seekOffset);
        setState(IWonderCacheTaskInter.TaskState.State_Downloading);

        IHttpDownloader tmpdownloader = null;
        boolean isCreateNewDownloader = false;
        long connectTime = 0L;
        // The detector is consumed once and nulled, so later starts always create a downloader.
        // Its connection is reused only at stream offset 0 (seekOffset + loadedBytes == 0), for
        // the same url and while connected; onConnected is then called directly with the
        // detector's connect time.
        if (mVideoTypeDetector != null) {
            IHttpDownloader detectDownloader = mVideoTypeDetector.getHttpDownloader();
            if ((seekOffset + loadedBytes) == 0 && detectDownloader != null
                    && TextUtils.equals(detectDownloader.getUrl(),url)
                    && detectDownloader.getDownloadState() == IHttpDownloader.DownloaderState.CONNECTED) {
                tmpdownloader = detectDownloader;
            }
            connectTime = mVideoTypeDetector.getConnectTime();
            mIsFlvLiving = mVideoTypeDetector.isFlvLiving();
            mVideoTypeDetector = null;
        }
        // Any bytes still in the buffer belong to the old position, so they are discarded before
        // the new connection starts at seekOffset + loadedBytes.
        if (tmpdownloader == null) {
            memBuffer.reset();
            if (downloader != null) {
                downloader.stop();
                downloader = null;
            }
            isCreateNewDownloader = true;
            tmpdownloader = mQBContext.createDownloader(url,jumpUrl, seekOffset + loadedBytes, -1);
        }
        downloader = tmpdownloader;
        downloader.setListener(this);
        downloader.setDownloaderTagHolder(this);
        this.setHttpDownloader(downloader);
        downloader.setHttpHeaders(mRequestHeader);
        if (isCreateNewDownloader) {
            downloader.startDownload();
        } else {
            onConnected(downloader, connectTime, null);
        }
        return true;
    }

    @Override
    public synchronized void pause(boolean networkChanged) {
        LogUtils.d(TAG, "pause:" + networkChanged);
        // Pause keeps seekOffset and loadedBytes, so resume's start() reconnects where the data
        // stopped.
        super.pause(networkChanged);
        try {
            if (downloader != null) {
                downloader.stop();
                downloader = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void resume(boolean auto) {
        LogUtils.d(TAG, "resume:" + auto);
        if (getState() == IWonderCacheTaskInter.TaskState.State_Pause
                || getState() == IWonderCacheTaskInter.TaskState.State_Pause_NETWORKCHANGED) {
            super.resume(auto);
            start();
        }
    }

    @Override
    public void resetState(boolean isWifi) {
        // Only a Failed task recovers here; off wifi it becomes Downloading without any downloader
        // until something calls start().
        if (getState() == IWonderCacheTaskInter.TaskState.State_Failed) {
            // 更新State为Downloading
            setState(IWonderCacheTaskInter.TaskState.State_Downloading);
            // 重新启动Task，就是根据当前偏移值再次建立网络连接
            if (isWifi)
                start();
        }
    }

    @Override
    public synchronized void stop() {
        LogUtils.d(TAG, "stop");
        setState(IWonderCacheTaskInter.TaskState.State_Stop);
        if (downloader != null) {
            downloader.stop();
            downloader = null;
        }

    }

    @Override
    public void onError(IHttpDownloader downloader, int errCode, String errMsg) {
        // Errors from a downloader already STOPPED are ignored; onCacheError runs after the lock
        // is released.
        synchronized (this) {
            if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
                return;
            }
            LogUtils.d(TAG, "onError:" + errCode + ", msg=" + errMsg);
            setState(IWonderCacheTaskInter.TaskState.State_Failed);
        }
        onCacheError(errCode, errMsg);
    }

    @Override
    public synchronized int onDownloadProgress(IHttpDownloader downloader, byte[] buffer, int start,
            int length, long totalLength) {
        // A stopped downloader gets -1 and its data never reaches the buffer.
        if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
            return -1;
        }
        // write to local memory
        int writtenBytes = memBuffer.write(buffer, start, length);
        int percent = 0;

        // percent is relative to the current connection, since both loadedBytes and contentLength
        // restart in onConnected: 5 MB loaded of a 20 MB response gives 25.
        loadedBytes += writtenBytes;
        if (contentLength > 0) {
            percent = (int) ((loadedBytes * 100) / contentLength);
        }


        if ((loadedBytes - latestProgressUpdate) > PROGRESS_UPDATE_STEP) {
            onCacheProgress(percent, loadedBytes, percent);
            latestProgressUpdate = loadedBytes;
        }

        if (writtenBytes > 0) {
            notifyDataReceived(writtenBytes);
        }

        return writtenBytes;
    }

    @Override
    public synchronized void onDownloadCompleted(IHttpDownloader downloader) {
        // data receive completion
        LogUtils.d(TAG, "onDownloadCompleted:");
        // Completed lets fillBuffer return -1 once the buffer is drained.
        setState(IWonderCacheTaskInter.TaskState.State_Completed);

        onCacheCompletion(loadedBytes, contentLength, false);
    }

    @Override
    public synchronized void onConnected(IHttpDownloader downloader, long connectTime, String contentType) {
        mLastestConnectTime = connectTime;
        // With connectTime -2 only the time is recorded; offsets, length and headers stay as they
        // were.
        if (connectTime == -2){
            return;
        }
        LogUtils.d(TAG, "onConnected");

        // Each connection starts at seekOffset + loadedBytes, so that becomes the new seekOffset
        // and loadedBytes counts from it again.
        seekOffset += loadedBytes;
        loadedBytes = 0;
        httpStatus = downloader.getHttpCode();
        // For live FLV a length of 0 also stops the percent computation in onDownloadProgress.
        contentLength = mIsFlvLiving ? 0 : downloader.getFileContentLength();
        // Resume support is inferred from the mere presence of an Accept-Ranges header, whatever
        // its value.
        mSupportResume = (downloader.getHttpHeader("Accept-Ranges") != null);
        jumpUrl = downloader.getJumpUrl();
        mLastestConnectTime = connectTime;
        this.onCacheInfo();
    }

    @Override
    public long getDownloadedSize() {
        // Counts only from the start of the current connection, not from the stream start.
        return loadedBytes;
    }

    @Override
    public int getBufferedPercent() {
        return 0;
    }

    @Override
    public int onPreProcessData(IHttpDownloader downloader, byte[] buff, int offset, int length,
            long totalLength) throws IOException {
        return -1;
    }

    @Override
    public void onCacheStatusInfo(int infoCode, String msg, Bundle extraInfo) {
        notifyCacheStatusInfo(infoCode, msg, extraInfo);
    }

    @Override
    public boolean abortRetry() {
        return false;
    }

}
