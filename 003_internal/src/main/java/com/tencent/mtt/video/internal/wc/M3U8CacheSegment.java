/*
 * One segment of an M3U8 playlist cache. It resolves its URI against the task's base URI and
 * downloads through an IHttpDownloader created by the task context. As that downloader's listener,
 * it writes received bytes into an ICache backed by a file or an in-memory ring. Callbacks lock on
 * the owning cache task, reached through mSegMgr, update mStatus and report progress, completion
 * and errors to M3U8CacheSegmentMgr. mSegMgr must be set before start. File downloads go to a
 * suffixed temporary file, which is renamed to mFileName on completion.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.wc.m3u8.EncryptionInfo;

import java.io.File;
import java.io.IOException;

public class M3U8CacheSegment implements IHttpDownloader.IHttpDownloaderListener {
    public final static String TAG = "M3U8Cache";

    /**
     * Values of mStatus: start sets DOWNLOADING, completion or a found local file sets DOWNLOADED,
     * errors set DOWNLOADERROR, and stop resets it to NOT_DOWNLOAD.
     */
    public final static int NOT_DOWNLOAD = 0;

    public final static int DOWNLOADING = 1;

    public final static int DOWNLOADERROR = 2;

    public final static int DOWNLOADED = 3;

    public final static String DL_FILE_SUFFIX = ".qbdltmp";

    public final static String M3U8_SEG_SUFFIX = ".ts";

    public final static String M3U8_KEY_SUFFIX = ".key";

    public int mSectionId = 0;

    /**
     * Set from the file size only when checkLocalCache finds the segment already on disk.
     */
    public long contentLength;

    /**
     * True while the data lives in a MemoryRingCache instead of a file; createCache sets it and
     * checkLocalCache clears it.
     */
    public boolean mUsingBufferCache = false;

    /**
     * Null until the first received chunk and again after closeCache.
     */
    public ICache cache;

    public String mURI;

    public String mFileName;

    public String mFileFolderPath;

    public double mDuration;// unit is second (e.g. 9.247)

    public String mDurationStr;

    public boolean mDiscontinuity;

    public EncryptionInfo mEncrypInfo;

    public IHttpDownloader mDownloader;

    /**
     * Owning manager; start and every callback dereference mSegMgr.cacheTask, so it must be
     * assigned first.
     */
    public M3U8CacheSegmentMgr mSegMgr;

    public int mStatus = NOT_DOWNLOAD;

    public M3U8CacheSegment(boolean usingBufferCache, String uri, String fileName,
            String fileFolderPath, double duration, String durationStr, int sectionId,
            boolean discontinuity, EncryptionInfo encrypInfo) {
        this.mSectionId = sectionId;
        this.mUsingBufferCache = usingBufferCache;
        this.mURI = uri;
        this.mFileName = fileName;
        this.mFileFolderPath = fileFolderPath;
        this.mDuration = duration;

        // A blank duration string leaves mDurationStr null.
        if (durationStr != null && !durationStr.trim().equals(""))
            this.mDurationStr = durationStr.trim();

        // Section 0 never starts a discontinuity, whatever the playlist says.
        if (sectionId == 0)
            mDiscontinuity = false;
        else
            mDiscontinuity = discontinuity;

        // Only AES-128 encryption info is kept; any other method leaves mEncrypInfo null.
        if (encrypInfo != null
                && encrypInfo.getMethod().equalsIgnoreCase("AES-128"))
            this.mEncrypInfo = encrypInfo;
    }

    public void start() {
        // URIs starting with file:/ are used as they are; all others are resolved against the
        // playlist base URI.
        if (!mURI.startsWith("file:/"))// need download segment
        {
            try {
                this.mURI = mSegMgr.cacheTask.mM3U8BaseURI.resolve(this.mURI).toString();
            } catch (Exception e) {
                LogUtils.e(TAG, e);
                if (mURI.startsWith("/")) {
                    String baseUrl = "http://" + mSegMgr.cacheTask.mM3U8BaseURI.getHost();

                    if (mSegMgr.cacheTask.mM3U8BaseURI.getPort() != 80) {
                        baseUrl += ":" + mSegMgr.cacheTask.mM3U8BaseURI.getPort();
                    }
                    this.mURI = baseUrl + mURI;
                }
            }
        }

        LogUtils.d(TAG,"startDownloadSegment:" + mFileName);

        // Drops a cache left from an earlier attempt, so the first progress callback creates a
        // fresh one.
        closeCache();

        mStatus = DOWNLOADING;
        mDownloader = mSegMgr.cacheTask.mQBContext.createDownloader(mURI, null, 0L, -1L);
        // The attach object lets onDownloadProgress find this segment. The task is registered as
        // type holder and as its current downloader, and its request headers are applied.
        mDownloader.setAttachObject(this);
        mDownloader.setListener(this);
        mDownloader.setDownloaderTagHolder(mSegMgr.cacheTask);
        mSegMgr.cacheTask.setHttpDownloader(mDownloader);
        mDownloader.setHttpHeaders(mSegMgr.cacheTask.mRequestHeader);
        mDownloader.setDownloaderCacheChecker(new IHttpDownloader.IDownloaderCacheChecker() {
            public boolean checkCached() {
                synchronized (mSegMgr.cacheTask) {
                    return checkLocalCache();
                }
            }
        });
        mDownloader.startDownload();
    }

    public void stop() {
        if (mDownloader != null) {
            mDownloader.stop();
            mStatus = NOT_DOWNLOAD;
            mDownloader = null;
        }
    }

    public int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset, int length,
            long beginPos) throws IOException {
        M3U8CacheSegment seg;
        boolean needToMemory = false;
        int size = -1;
        // Segment and manager counters change only under the task lock; onCacheError and
        // notifyDataReceived run after the lock is released.
        synchronized (mSegMgr.cacheTask) {
            IHttpDownloader.DownloaderState dlState = downloader.getDownloadState();
            if (dlState == IHttpDownloader.DownloaderState.STOPPED) {
                return -1;
            }
            seg = (M3U8CacheSegment) downloader.getAttachObject();
            boolean mIsFirstWriteFile = false;
            try {
                // The first chunk creates the cache: on storage when the task reports enough free
                // space, otherwise in memory.
                if (seg.cache == null) {// first write
                    mIsFirstWriteFile = true;
                    boolean mUse = mSegMgr.cacheTask.canUseSdcardFreeSpace();
                    seg.createCache(mUse);
                }

                size = seg.write(data, offset, length);
                if (seg.mUsingBufferCache == true) {
                    // A true result from switching the task away from the file cache is reported
                    // below as cache error -21051.
                    needToMemory = mSegMgr.cacheTask.setUserFileCache(false);
                }

                mSegMgr.mDownloadedSize += size;
                mSegMgr.sendProgressNoti();

            } catch (IOException ex) {
                LogUtils.e(TAG, ex);
                // A failure on the first write to a file cache is retried once in memory, and an
                // exception from that retry propagates to the downloader. Any other failure
                // reports -21018 through onError and returns -1.
                if (mIsFirstWriteFile == true && seg.mUsingBufferCache == false) {
                    seg.closeCache();
                    seg.createCache(false);
                    needToMemory = mSegMgr.cacheTask.setUserFileCache(false);

                    size = seg.write(data, offset, length);

                    mSegMgr.mDownloadedSize += size;
                    mSegMgr.sendProgressNoti();
                } else {
                    onError(downloader, -21018,
                            CommonUtils.getErrorDes(ex));
                    return -1;
                }
            }
        }
        if (needToMemory == true) {
            mSegMgr.cacheTask.onCacheError(-21051, "");
        }
        if (size > 0) {
            mSegMgr.cacheTask.notifyDataReceived(size);
        }
        return size;
    }

    public void onDownloadCompleted(IHttpDownloader downloader) {
        synchronized (mSegMgr.cacheTask) {
            IHttpDownloader.DownloaderState dlState = downloader.getDownloadState();
            if (dlState == IHttpDownloader.DownloaderState.STOPPED) {
                return;
            }

            LogUtils.d("M3U8WonderCacheTask","M3U8CacheSegmentDownloader onDownloadCompleted:" + mURI
                + ", segement:" + mFileName);

            // The temporary file is moved to the final name only if no final file exists yet; the
            // rename result is only logged.
            if (mUsingBufferCache == false) {
                File orgFile = new File(mFileFolderPath, mFileName + DL_FILE_SUFFIX);
                File dstFile = new File(mFileFolderPath, mFileName);
                if (!dstFile.exists() && orgFile.exists()) {
                    boolean bRet = orgFile.renameTo(dstFile);
                    LogUtils.d("M3U8WonderCacheTask","rename from:" + orgFile.getName()
                            + " to " + dstFile.getName() + ", ret:" + bRet);
                }
            }

            if (cache != null) {
                cache.cached = true;
            }

            // isFileCached is read before the reference is cleared and is passed to the manager.
            boolean isExternalFile = mDownloader != null ? mDownloader.isFileCached() : false;
            mDownloader = null;
            mStatus = DOWNLOADED;
            mSegMgr.onSegementDownloadCompleted(this, isExternalFile);
        }

    }

    public void onError(IHttpDownloader downloader, int errorCode, String errorString) {
        LogUtils.d("M3U8WonderCacheTask",
                "M3U8CacheSegmentDownloader onError:" + errorString + ", error=" + errorCode);
        synchronized (mSegMgr.cacheTask) {
            // The segment leaves the manager's downloading set before the state check, so this
            // happens even for a stopped downloader.
            mSegMgr.downloadingSegs.remove(this);
            IHttpDownloader.DownloaderState dlState = downloader.getDownloadState();
            if (dlState == IHttpDownloader.DownloaderState.STOPPED) {
                return;
            }
            downloader.stop();

            mStatus = DOWNLOADERROR;
            // The partial cache is discarded before the manager hears about the error.
            this.closeCache();
            mDownloader = null;
            mSegMgr.onError(this, errorCode, errorString);
        }
    }

    public int onPreProcessData(IHttpDownloader downloader, byte[] data, int offset, int length,
            long beginPos) throws IOException {
        return -1;
    }

    public void onCacheStatusInfo(int statusCode, String message, Bundle info) {
        mSegMgr.cacheTask.notifyCacheStatusInfo(statusCode, message, info);
    }

    /**
     * Acts only while DOWNLOADING and always closes the open cache. A non-empty final file is
     * adopted, which sets contentLength, a file cache and DOWNLOADED, and returns true. An empty
     * final file is deleted.
     */
    public boolean checkLocalCache() {
        LogUtils.d("M3U8WonderCacheTask","checkLocalCache fileName:" + mFileName + " mURI:" + mURI);
        boolean bRet = false;
        if( mStatus == DOWNLOADING ){
            File file = new File(mFileFolderPath, mFileName);
            closeCache();
            if (file != null && file.exists() && file.length() > 0) {
                contentLength = file.length();
                mUsingBufferCache = false;
                mStatus = DOWNLOADED;
                LogUtils.d("M3U8WonderCacheTask","checkLocalCache: [" + this.mURI + ","
                        + this.mFileName + "] is cached");
                bRet = true;
            } else if (file != null && file.exists()) {
                file.delete();
            }
        }
        return bRet;
    }

    public void closeCache() {
        LogUtils.d("M3U8WonderCacheTask","closeCache:" + mFileName);
        if (cache != null) {
            cache.close();
            cache = null;
        }
    }

    /**
     * Reuses a non-empty final file as an already cached FileRWCache. Otherwise it deletes an
     * empty final file and writes either to a freshly recreated temporary file or to a
     * MemoryRingCache, setting mUsingBufferCache to match.
     */
    public void createCache(boolean useSdcardFreeSpace) {
        File file = new File(mFileFolderPath, mFileName);
        if (file != null && file.exists() && file.length() > 0) {
            LogUtils.d("M3U8WonderCacheTask","createCache, Cache existed, use FileRWCache for segment:" + mFileName);
            cache = new FileRWCache(file, false);
            cache.cached = true;
        } else {
            if (file != null && file.exists()) {
                file.delete();
            }
            if (useSdcardFreeSpace) {
                LogUtils.d("M3U8WonderCacheTask","createCache, use FileRWCache for segment:" + mFileName);
                mUsingBufferCache = false;
                File dlFile = new File(mFileFolderPath, mFileName + DL_FILE_SUFFIX);
                if (dlFile.exists()) {
                    dlFile.delete();
                }
                cache = new FileRWCache(dlFile, false);
            } else {
                LogUtils.d("M3U8WonderCacheTask","createCache, Use MemoryCache for segment:" + mFileName + "," + this);
                mUsingBufferCache = true;
                cache = new MemoryRingCache();
            }

        }
        // A segment already DOWNLOADED gets its new cache flagged as cached too.
        if (mStatus == DOWNLOADED) {
            cache.cached = true;
        }
    }

    /**
     * Delegates to cache, which must have been created first.
     */
    public int write(byte[] data, int offset, int length) throws IOException {
        int len;
        len = cache.write(data, offset, length);

        return len;
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        return cache.read(data, offset, length);
    }

    public void onConnected(IHttpDownloader downloader, long connectTime, String contentType) {
        synchronized (mSegMgr.cacheTask) {
            // The connect time is recorded before any check; a value of -2 or a stopped downloader
            // skips the HTTP status update and onCacheInfo.
            mSegMgr.cacheTask.mLastestConnectTime = connectTime;
            if (connectTime == -2) {
                return;
            }
            IHttpDownloader.DownloaderState dlState = downloader.getDownloadState();
            if (dlState == IHttpDownloader.DownloaderState.STOPPED) {
                return;
            }
            mSegMgr.cacheTask.setHttpStatus(downloader.getHttpCode());
            mSegMgr.cacheTask.onCacheInfo();
        }
    }

    public boolean abortRetry() {
        return false;
    }

}
