package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.wc.IHttpDownloader.DownloaderState;
import com.tencent.mtt.video.internal.wc.IWonderCacheTaskInter.TaskState;
import com.tencent.mtt.video.internal.wc.SegmentCache.SegmentStatus;
import com.tencent.mtt.video.internal.wc.WonderCacheTaskConfig.SegmentConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the listener of every downloader that startDownloader creates; each callback gets its
 * segment back from the downloader's attach object.
 */
public class Mp4WonderCacheTask extends WonderCacheTaskBase implements IHttpDownloader.IHttpDownloaderListener {
    static final String TAG = "Mp4WonderCacheTask";
    /**
     * Time of the last periodic config write in onDownloadProgress; compared with 5000 ms so
     * segment progress is saved at most about every five seconds while data flows.
     */
    private long lastSaveTime = 0;

    // 多线程下载
    private SegmentCache header; // 把所有片段链成一个环
    /**
     * Segment the player is reading; null until adjustDownloader or seek sets it. fillBuffer
     * returns -1 while it is null, and getReadPos adds its readOffset to its offset.
     */
    private SegmentCache readSegment;
    /**
     * Throttles the onCacheProgress report in onDownloadProgress to once per 1000 ms.
     */
    private long lastPrintProgressTimestamp;

    /**
     * Bytes held by file-backed segments: set at construction by calcCachedSize, which skips
     * memory segments, and raised in onDownloadProgress only while the file cache is in use.
     * Progress, remaining size and isComplete all read it.
     */
    private long allCachedSize;

    /**
     * The order matters: readConfigFile runs first, and only if it leaves header unset is the
     * default single segment built; the cached total is computed last, from whichever ring exists.
     */
    public Mp4WonderCacheTask(IQQBrowserContext qbContext, String url, String fileName, String filePath) {
        super(qbContext, url, fileName, filePath);

        LogUtils.d(TAG,
                "New  dirName:" + mCachePath + ", url:" + url + ", fileName:" + fileName + ", filePath:"
                        + filePath);
        // header stays null when config.dat cannot be read, lacks the mV53 flag, or lists no
        // segment file that still exists.
        readConfigFile();
        if (header == null) {
            if (isUseFileCache()) {
                File cacheFile = new File(cacheDir, "0.seg");
                // A size of Integer.MAX_VALUE marks the length as unknown: startDownloader turns
                // it into an open-ended request (len -1), and onDownloadCompleted replaces it with
                // the bytes actually cached.
                header = new SegmentCacheFile(url, 0, Integer.MAX_VALUE, cacheFile);
            } else {
                header = new SegmentCacheMemory(url, 0, Integer.MAX_VALUE);
            }
            // A one-node ring points to itself, so every do-while walk over the ring ends after
            // one step.
            header.next = header;
        }
        // The task starts paused, and startDownloader returns at once in that state, so no request
        // is sent before start or resume.
        setState(TaskState.State_Pause);
        allCachedSize = calcCachedSize();
        printSegment();
    }

    /**
     * Returns true whenever the config was read and carries mV53, even if no segment file is left,
     * in which case header is not touched; returns false otherwise and changes nothing. Entries
     * whose file exists become SegmentCacheFile nodes, which are sorted, given an offset-0 head if
     * needed, sized from the next node's offset and linked into a ring.
     */
    protected boolean readConfigFile() {
        File configFile = new File(mCachePath, "config.dat");
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();
        if (config.readConfigFile(configFile) && config.mV53) {
            mIsRefererExists = config.mIsRefererExists;
            mReferer = config.mReferer;
            if (!TextUtils.isEmpty(config.mCookie)) {
                mCookie = config.mCookie;
            }
            contentLength = config.mContentLength;
            mNumOfSegments = config.mNumOfSegments;
            mDownloadedSegments = config.mDownloadedSegments;
            mCostTime = config.mCostTime;
            ArrayList<SegmentCache> segList = new ArrayList<SegmentCache>();
            for (SegmentConfig configItem : config.mSegments) {
                File mp4Segment = new File(cacheDir, configItem.filename);
                // Entries whose file is gone are dropped; the range they covered falls into the
                // previous segment's size computed below and is downloaded again.
                if (mp4Segment.exists()) {
                    SegmentCacheFile segment =
                            new SegmentCacheFile(url, configItem.videoOffset,
                                    Integer.MAX_VALUE, mp4Segment);

                    // 校正文件的大小
                    segment.cachedSize = configItem.dataSize;
                    // fileOffset is where this segment's first byte sits inside its file, since a
                    // split can make several segments share one file.
                    segment.fileOffset = configItem.fileOffset;
                    segList.add(segment);
                }
            }

            // Returning true here leaves header null, so the constructor builds the default
            // segment.
            if (segList.isEmpty()) {
                return true;
            }

            // 对segList排序, Offset=0的片段不存在时补一个
            SegmentCache tailor, header2 = null;
            // Uses the natural ordering of SegmentCache; the size loop below relies on it putting
            // offsets in ascending order.
            Collections.sort(segList);
            // When no restored segment starts at byte 0, an empty one backed by 0.seg (or memory)
            // is put first, so the ring always covers the start of the video.
            if (segList.get(0).offset != 0) {
                SegmentCache firstSeg;
                if (isUseFileCache()) {
                    File cacheFile = new File(cacheDir, "0.seg");
                    firstSeg =
                            new SegmentCacheFile(url, 0, Integer.MAX_VALUE, cacheFile);
                } else {
                    firstSeg = new SegmentCacheMemory(url, 0, Integer.MAX_VALUE);
                }
                segList.add(0, firstSeg);
            }

            // A lone segment keeps size Integer.MAX_VALUE here; start calls adjustSegsSize once
            // contentLength is known.
            if (segList.size() == 1) {
                this.header = segList.get(0);
                this.header.next = header;
            } else {
                int i;
                for (i = 0; i < segList.size() - 1; i++) {
                    // 重设每个seg的size
                    SegmentCache seg1 = segList.get(i);
                    SegmentCache seg2 = segList.get(i + 1);
                    // Example: segments at 0 and 5,000,000 where the first has 6,000,000 bytes
                    // cached: its size becomes 5,000,000, cachedSize is clipped to 5,000,000 and
                    // it is marked CACHED.
                    seg1.size = seg2.offset - seg1.offset;
                    if (seg1.size <= seg1.cachedSize) {
                        seg1.cachedSize = seg1.size;
                        seg1.status = SegmentStatus.CACHED;
                    } else {
                        seg1.status = SegmentStatus.NOT_DOWNLOAD;
                    }
                    seg1.next = seg2;
                }

                header2 = segList.get(0);
                tailor = segList.get(segList.size() - 1);
                // The last segment runs to contentLength when that is known, else stays
                // open-ended; it is always marked NOT_DOWNLOAD here, and adjustSegsSize in start
                // marks it CACHED if its data already reaches the end.
                if (contentLength > 0)
                    tailor.size = contentLength - tailor.offset;
                else
                    tailor.size = Integer.MAX_VALUE;
                tailor.status = SegmentStatus.NOT_DOWNLOAD;
                // Closing the ring: the last node links back to the first, which every do-while
                // walk in this class relies on.
                tailor.next = header2;
                this.header = header2;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean writeConfigFile() {
        if (!isUseFileCache())
            return false;
        updateCostTime();
        WonderCacheTaskConfig config = getConfig();
        // 把文件片段信息写入config
        synchronized (this) {
            SegmentCache segment = header;
            do {
                // Memory segments have no file to name, so only SegmentCacheFile nodes are
                // recorded; on restore their ranges are absorbed into the previous segment's size.
                if (segment instanceof SegmentCacheFile) {
                    SegmentCacheFile fileSeg = (SegmentCacheFile) segment;
                    WonderCacheTaskConfig.SegmentConfig configItem =
                            new WonderCacheTaskConfig.SegmentConfig();
                    configItem.filename = fileSeg.cacheFileHandle.getName();
                    configItem.fileOffset = fileSeg.fileOffset;
                    configItem.videoOffset = fileSeg.offset;
                    configItem.dataSize = fileSeg.cachedSize;

                    config.mSegments.add(configItem);
                }
                segment = segment.next;
            } while (segment != header);
        }
        LogUtils.d(TAG, "writeConfigFile2 costTime =" + mCostTime / 1000 + "s");
        File configFile = new File(mCachePath, "config.dat");
        // cacheDir有可能被删除
        boolean ret = false;
        // When the cache directory has been removed, nothing is written and false is returned; the
        // directory is not recreated.
        if (cacheDir.exists()) {
            ret = config.writeConfigFile(configFile);
        }
        return ret;
    }

    @Override
    public int getVideoType() {
        return 0;
    }

    @Override
    public boolean isDownloading() {
        // A task with no ring yet reports false; otherwise true as soon as any segment is
        // DOWNLOADING.
        if (header == null)
            return false;
        SegmentCache segment = header;
        do {
            if (segment.status == SegmentStatus.DOWNLOADING)
                return true;
            segment = segment.next;
        } while (segment != header);

        return false;
    }

    @Override
    public void setVideoRate(int bitRate, int minDur, int maxDur) {
        LogUtils.d(TAG, "setVideoRate:" + bitRate + "bps");

        // 最小码率为50Kbps
        if (bitRate < 50 * 1024) {
            // Rates under 51,200 bps are raised to that floor.
            bitRate = 50 * 1024;
        }
        int sizePerSecond = bitRate / 8; // byte/s

        // 最少30秒的空间
        if (minDur <= 10) {
            minDur = 30;
        }
        if (maxDur <= 20) {
            maxDur = 600;
        }

        // The upper duration is at least twice the lower, so there is a gap between the stop and
        // resume thresholds; e.g. minDur 40 with maxDur 60 raises maxDur to 80.
        if (maxDur < 2 * minDur)
            maxDur = 2 * minDur;

        this.minBuffer = minDur * sizePerSecond;
        this.maxBuffer = maxDur * sizePerSecond;

        LogUtils.d(TAG, "setVideoRate:" + bitRate + ", buffer range:" + this.minBuffer / 1024 + "KB - "
                + this.maxBuffer / 1024 + "KB");
    }

    @Override
    public synchronized boolean start() {
        if (getState() == TaskState.State_Downloading)
            return false;

        boolean ret = super.start();
        LogUtils.d(TAG, "Mp4CacheCacheTask, start:" + url + ", ret:" + ret);

        // Without file cache, a zero-speed progress report and error -21051 are sent on every
        // call, before ret is checked.
        if (!isUseFileCache()) {
            onCacheProgress(0, allCachedSize, 0);
            onCacheError(-21051, "");
        }

        if (!ret) {
            return ret;
        }

        // 调整segment大小
        if (contentLength > 0) {
            // Only with a known length; with contentLength unknown, segment sizes stay as restored
            // until onConnected learns the length.
            adjustSegsSize(contentLength);
        }
        adjustDownloader();
        onCacheProgress(getProgress(), getDownloadedSize(), getBufferedPercent());

        runMegerThread();

        return true;
    }

    @Override
    public synchronized long seek(int segNum, long segPos, int whence) {
        LogUtils.d(TAG, "seek: segNum=" + segNum + ", segPos=" + segPos);
        return seek(segPos);
    }

    @Override
    public synchronized void pause(boolean networkChanged) {
        LogUtils.d(TAG, "pause:" + networkChanged);
        super.pause(networkChanged);
        stopAllDownloader();
        writeConfigFile();
    }

    @Override
    public void resume(boolean ignoreNetworkChanged) {
        LogUtils.d(TAG, "resume:" + ignoreNetworkChanged);
        if (getState() == TaskState.State_Downloading)
            return;

        synchronized (this) {
            super.resume(ignoreNetworkChanged);
            // 为了让getDownloadSpeed正常工作, 重新设置mStartTime, 只计算本次下载的速度
            mStartTime = System.currentTimeMillis();
            if (hasDownloadTaskOwner()) {
                adjustDownloader();
            }
        }
    }

    @Override
    public synchronized void resetState(boolean isWifi) {
        if (getState() != TaskState.State_Downloading) {
            return;
        }

        SegmentCache segment = header;
        do {
            if (segment.status == SegmentStatus.ERROR) {
                segment.status = SegmentStatus.NOT_DOWNLOAD;
            }
            segment = segment.next;
        } while (segment != header);

        if (isWifi) {
            adjustDownloader();
        }
    }

    @Override
    public long getRemainingSize() {
        // Example: contentLength 10,000,000 with 4,000,000 cached leaves 6,000,000; -1 while the
        // length is unknown.
        if (contentLength > 0)
            return contentLength - allCachedSize;
        else
            return -1;
    }

    @Override
    public synchronized boolean isComplete() {
        return allCachedSize >= contentLength;
    }

    @Override
    public synchronized int fillBuffer(byte[] buffer, int offset, int bufferLen) {
        int ret;
        if (readSegment == null) {
            ret = -1;
        } else {
            LogUtils.d(TAG, "fillBuffer MP4CacheTask, contentLength = " + contentLength + "readSegment.status :" + readSegment.status);
            // With the length unknown and the read segment downloading, no read is attempted at
            // all.
            if (contentLength < 0 && readSegment.status == SegmentStatus.DOWNLOADING)
                return getRetCodeWhenNoData();

            // The segment's read result is 0 for no data yet, -1 for the segment's end, -2 for an
            // error, or a positive byte count.
            ret = readSegment.read(buffer, offset, bufferLen);
            if (ret == 0) {
                if (readSegment.status == SegmentStatus.ERROR) {
                    ret = -2; /* read the error end */
                } else {
                    // Only a NOT_DOWNLOAD segment reaches startDownloader here, directly, without
                    // the stop-others or three-segment logic of adjustDownloader.
                    if (readSegment.status != SegmentStatus.DOWNLOADING && readSegment.status != SegmentStatus.CACHED) {
                        // NOT_DOWNLOAD
                        startDownloader(readSegment);
                    }
                    ret = getRetCodeWhenNoData();/* data reject */
                }
            } else if (ret == -1) { /* end segment */
                // The last node before header ends the video, so -1 means end of file.
                if (readSegment.next == header) {
                    // 读到结束了
                    LogUtils.d(TAG, "read end, current" + readSegment);
                    ret = -1;/* end segment */
                } else {
                    // 需要读下一个片段
                    LogUtils.d(TAG, "switch segment:" + readSegment);
                    // The old segment is closed and the next one is seeked to its own start,
                    // making its readOffset 0; no bytes are returned on this call.
                    readSegment.close();
                    readSegment = readSegment.next;
                    readSegment.seek(readSegment.offset);
                    LogUtils.d(TAG, "read nextsegment:" + readSegment);
                    // A next segment that is neither cached nor downloading gets adjustDownloader,
                    // which in single-stream mode stops the other downloaders and starts this one.
                    if (readSegment.status != SegmentStatus.CACHED
                            && readSegment.status != SegmentStatus.DOWNLOADING) {
                        // NOT_DOWNLOAD 或 ERROR
                        adjustDownloader();
                    }
                    ret = getRetCodeWhenNoData();/* data reject */
                }
            } else if (ret == -2) {
                LogUtils.d(TAG, "read segment error");
                ret = -2; /* read the error end, exit*/
            } else {
                // GetOk, checkResumeDownload
                checkResumeBuffer();
            }
        }
        return ret;
    }

    @Override
    public synchronized void stop() {
        LogUtils.d(TAG, "stop task:" + url);
        setState(TaskState.State_Stop);
        if (header != null) {
            SegmentCache segment = header;
            do {
                segment.stopDownloader();
                segment.close();
                segment = segment.next;
            } while (segment != header);

        }
        writeConfigFile();
    }

    @Override
    public long getDownloadedSize() {
        return allCachedSize;
    }

    @Override
    public synchronized long getReadPos() {
        // Absolute byte position of the reader; -1 before any read segment exists.
        return readSegment != null ? readSegment.offset + readSegment.readOffset : -1;
    }

    /**
     * Walks forward from readSegment while segments are CACHED, stopping at the first one that is
     * not or at the last node before header, so the returned segment's offset plus cachedSize is
     * the end of data contiguous with the reader. Example: reader in CACHED [0, 5,000,000), next
     * [5,000,000, 10,000,000) downloading with 1,000,000 cached: the second is returned and data
     * runs to 6,000,000.
     */
    public synchronized SegmentCache getLastBufferSegment() {
        if (readSegment == null)
            return null;
        SegmentCache lastCachedSeg = readSegment;
        while (lastCachedSeg.next != header && lastCachedSeg.status == SegmentStatus.CACHED)
            lastCachedSeg = lastCachedSeg.next;
        return lastCachedSeg;
    }

    @Override
    public synchronized int getBufferedPercent() {
        if (contentLength > 0) {
            SegmentCache segment = getLastBufferSegment();
            if (segment != null)
                return (int) ((segment.offset + segment.cachedSize) * 100 / contentLength);
        }
        return 0;
    }

    @Override
    public int getProgress() {
        // Counts all cached file bytes, including ranges not contiguous with the reader, unlike
        // getBufferedPercent; e.g. 4,000,000 of 10,000,000 gives 40.
        return contentLength > 0 ? (int) (allCachedSize * 100 / contentLength) : 0;
    }

    @Override
    public void setFinalCacheFile(String fileName) {
        super.setFinalCacheFile(fileName);
        runMegerThread();
    }

    /**
     * Segments in NOT_DOWNLOAD are skipped; CACHED and ERROR segments still get stopDownloader.
     */
    private void stopAllDownloader() {
        SegmentCache segment = header;
        do {
            if (segment.status != SegmentStatus.NOT_DOWNLOAD)
                segment.stopDownloader();

            segment = segment.next;
        } while (segment != header);
    }

    /**
     * 找到需要下载的segment并启动下载。 <br>
     * 支持多线下载时最多3个segment同时下载，必要时拆分正在下载的segment
     */
    @Override
    protected synchronized void adjustDownloader() {
        if (getState() == TaskState.State_Pause || getState() == TaskState.State_Pause_NETWORKCHANGED || getState() == TaskState.State_Stop) {
            LogUtils.d(TAG, "Cache task paused or stop, to stop all downloader:" + getState());
            stopAllDownloader();
            return;
        }

        // Clearing the flag lets checkStopBuffer stop downloads again later and makes
        // checkResumeBuffer treat them as not stopped by the buffer limit.
        mStoppedByCheckBuffer = false;
        if(!isUseFileCache()){
            if (readSegment == null) {
                readSegment = header;
                readSegment.readOffset = 0;
            }

            // In memory mode a restart happens only when the read segment is NOT_DOWNLOAD, and
            // every other downloader is stopped first so one stream runs.
            if (readSegment != null && readSegment.status == SegmentStatus.NOT_DOWNLOAD) {
                stopAllDownloader();
                startDownloader(readSegment);
            }
        }else {
            IWonderCacheTaskOwner owner = master;
            // 不支持多线下载，或者Content-Length未知
            if (owner == null || !owner.supportParallelDownload() || contentLength <= 0) {
                if (readSegment == null) {
                    readSegment = header;
                    readSegment.readOffset = 0;
                }

                SegmentCache needStartDownloadSegment = null;
                // With the read segment cached, the ring is scanned forward from it, wrapping past
                // header, for the first uncached node; if every node is cached nothing starts.
                if (readSegment.status == SegmentStatus.CACHED) {
                    SegmentCache segment = readSegment.next;
                    while (segment != readSegment) {
                        if (segment.status != SegmentStatus.CACHED) {
                            needStartDownloadSegment = segment;
                            break;
                        } else {
                            segment = segment.next;
                        }
                    }
                } else {
                    // 把readSegment指向当前正读取的文件
                    needStartDownloadSegment = readSegment;
                }
                if (needStartDownloadSegment != null) {
                    // Every other downloader is stopped, so one stream runs at a time in this
                    // mode.
                    stopOtherDonwloadSegs(needStartDownloadSegment);
                    if (needStartDownloadSegment.status != SegmentStatus.DOWNLOADING)
                        startDownloader(needStartDownloadSegment);
                }
                return;
            }

            // 支持多线程下载的核支持多线程的标记是，必须要等到联网之后才能分段
            List<SegmentCache> downloadingSegments = new LinkedList<SegmentCache>();
            List<SegmentCache> notDownloadSegments = new LinkedList<SegmentCache>();
            SegmentCache segment = header;
            do {
                if (segment.status == SegmentStatus.DOWNLOADING)
                    downloadingSegments.add(segment);
                else if (segment.status == SegmentStatus.NOT_DOWNLOAD)
                    notDownloadSegments.add(segment);

                segment = segment.next;
            } while (segment != header);
            LogUtils.d(TAG,
                    "downloadingSegments:" + downloadingSegments.size() + ", notDownloadSegments:"
                            + notDownloadSegments.size());

            // 最多3个segment同时下载
            while (downloadingSegments.size() < 3) {
                if (notDownloadSegments.size() > 0) {
                    // a. 把所有未开始下载的segment下载工作启动
                    SegmentCache newSeg = notDownloadSegments.remove(0);
                    startDownloader(newSeg);
                    downloadingSegments.add(newSeg);
                } else {
                    // b. 如果所有的片段都下载了，则进行拆分
                    // 若剩余文件小于2M，则不拆分
                    SegmentCache maxSeg = null;
                    for (SegmentCache seg : downloadingSegments) {
                        // Bytes left is size minus cachedSize; only segments with more than 2 MiB
                        // left are candidates, and the largest wins.
                        if (seg.size - seg.cachedSize > 2 * 1024 * 1024) {
                            if (maxSeg == null)
                                maxSeg = seg;
                            else {
                                if (seg.size - seg.cachedSize > maxSeg.size - maxSeg.cachedSize)
                                    maxSeg = seg;
                            }
                        }
                    }

                    if (maxSeg == null) {
                        break;
                    }

                    SegmentCacheFile cacheFile = (SegmentCacheFile) maxSeg;
                    long newSplit;
                    // Example: offset 0, size 20 MiB, 4 MiB cached: 16 MiB left is at most 30 MiB,
                    // so the split lands at (4+20)/2 = 12 MiB, giving each half 8 MiB. With 100
                    // MiB left and 4 MiB cached, the split lands at 19 MiB, leaving the running
                    // downloader 15 MiB.
                    if (maxSeg.size - maxSeg.cachedSize <= 30 * 1024 * 1024) {
                        newSplit = maxSeg.offset + (maxSeg.cachedSize + maxSeg.size) / 2;
                    } else {
                        newSplit = maxSeg.offset + maxSeg.cachedSize + 15 * 1024 * 1024;
                    }

                    // The new segment runs from the split to the old end and uses the same file,
                    // with fileOffset moved by the same distance, so its bytes land right after
                    // the old segment's range in that file.
                    long newSize = cacheFile.size + cacheFile.offset - newSplit;
                    // 从当前缓冲位置开始缓冲。 newSeg.offset>=seg.offset
                    SegmentCacheFile newSeg =
                            new SegmentCacheFile(url, newSplit, newSize, cacheFile.cacheFileHandle);
                    newSeg.fileOffset = cacheFile.fileOffset + (newSplit - cacheFile.offset);
                    newSeg.next = cacheFile.next;
                    cacheFile.next = newSeg;
                    // Shrinking the old segment stops its downloader at the split:
                    // onDownloadProgress writes at most size minus cachedSize and aborts once that
                    // reaches 0.
                    cacheFile.size = newSplit - cacheFile.offset;

                    LogUtils.d(TAG, "adjustDownloader splitSegment:" + cacheFile);
                    LogUtils.d(TAG, "adjustDownloader newSegment:" + newSeg);
                    startDownloader(newSeg);
                    downloadingSegments.add(newSeg);
                }
            }
        }
    }

    // 暂停除excludeSegment之外的所有下载线程
    private synchronized void stopOtherDonwloadSegs(SegmentCache excludeSegment) {
        // Stops every segment other than excludeSegment that is not NOT_DOWNLOAD.
        SegmentCache seg = header;
        do {
            if (excludeSegment != seg && seg.status != SegmentStatus.NOT_DOWNLOAD)
                seg.stopDownloader();

            seg = seg.next;
        } while (seg != header);
    }

    /**
     * @param offset
     *            文件偏移
     * @return 0
     */
    public synchronized int seek(long offset) {
        int valid = 0;
        SegmentCache segment = header;
        do {
            // 找准读取的Seg位置
            if (segment.isIn(offset)) {
                valid = 1;
                if (readSegment != null && readSegment != segment)
                    readSegment.close();
                break;
            }
            segment = segment.next;
        } while (segment != header);

        if (valid == 0) {
            // An offset outside every segment drops the reader, except offset 0, which leaves
            // readSegment as it is.
            if (readSegment != null && offset > 0) {
                readSegment.close();
                readSegment = null;
            }
            return 0;
        }

        LogUtils.d(TAG, "Seek position in " + segment + ", position=" + offset);
        // Target at the segment start or already cached: reading resumes from there and
        // downloaders are left alone.
        if (segment.offset == offset || segment.isCached(offset)) {
            this.readSegment = segment;
            readSegment.seek(offset);
            if (segment.status == SegmentStatus.DOWNLOADING || segment.status == SegmentStatus.CACHED) {
                LogUtils.d(TAG, "The segment is downloading or cached, nothing todo");
            } else {
                // NOT_DOWNLOAD

                LogUtils.d(TAG, "seek but not To download the " + segment);
            }
        } else {

            // A memory segment is not split: all downloads stop and this segment downloads again
            // from the target.
            if (segment.isUseMemory) {
                // 内存缓存Seek, 停止所有的下载线程，然后从当前segment继续缓存
                // 这样做是为了让判断checkStopBuffer判断准确
                stopAllDownloader();
                int ret = segment.seek(offset);
                startDownloader(segment);
                readSegment = segment;
                LogUtils.d(TAG, "seek memorycache:" + segment + ", ret=" + ret);

            } else {
                LogUtils.d(TAG, "splitSegment: position:" + offset);
                // Example: segment [0, 10,000,000) with 1,000,000 cached, seek to 6,000,000: the
                // old node becomes [0, 6,000,000), the new [6,000,000, 10,000,000) becomes the
                // reader, and adjustDownloader decides which downloads run.
                SegmentCache newSeg = splitSegment(segment, offset);
                readSegment = newSeg;
                printSegment();
                adjustDownloader();
            }
        }
        // Progress is reported after every seek that lands inside a segment.
        onCacheProgress(getProgress(), allCachedSize, getBufferedPercent());
        return 0;
    }

    /**
     * Sums cachedSize over file-backed segments only, so bytes held in memory never count toward
     * allCachedSize.
     */
    private long calcCachedSize() {
        long size = 0;
        SegmentCache segment = header;
        do {
            if (segment.isUseMemory == false)
                size += segment.cachedSize;
            segment = segment.next;
        } while (segment != header);

        return size;
    }

    /**
     * Logs each node with the offset of its successor and then the node count; header must be set.
     */
    private void printSegment() {
        SegmentCache segment = header;
        LogUtils.d(TAG, "Begin-----------------------------------------------------------");
        int count = 0;
        do {
            LogUtils.d(TAG, segment.toString() + ", next offset=" + segment.next.offset);
            segment = segment.next;
            count++;
        } while (segment != header);
        LogUtils.d(TAG, "Segmeng size=" + count
                + "--------------------------------------------------------End");
    }

    /**
     * 把一个Segment以position为节点分成2个，currentSeg和新的segment
     */
    public SegmentCache splitSegment(SegmentCache currentSeg, long position) {
        // The assert is checked only when Java assertions are enabled.
        assert (currentSeg.isUseMemory == false);

        SegmentCache newSegment;

        // 内存缓存且currentSeg没有缓存数据时，直接用内存片段替换currentSeg
        if (currentSeg.cachedSize == 0 && !isUseFileCache()) {
            SegmentCache preSegmnet = header;
            // Finds the predecessor; when currentSeg is header the walk stops at the last node. In
            // a one-node ring the predecessor is currentSeg itself, and because its next is
            // rewired first, the new node ends up pointing to itself.
            while (preSegmnet.next != currentSeg)
                preSegmnet = preSegmnet.next;
            newSegment = new SegmentCacheMemory(currentSeg.url, currentSeg.offset, currentSeg.size);
            preSegmnet.next = newSegment;
            newSegment.next = currentSeg.next;
            // 更改header
            if (header == currentSeg)
                header = newSegment;
            LogUtils.d(TAG, "create a new SegmentCacheMemory:" + currentSeg.offset);
            return newSegment;
        }

        SegmentCacheFile fileSeg = (SegmentCacheFile) currentSeg;
        // The two parts add up to the old size: newSize plus the shrunk currentSeg.size.
        long newSize = currentSeg.size + currentSeg.offset - position;
        currentSeg.size = position - currentSeg.offset;
        // Example: [0, 8,000,000) with 7,000,000 cached split at 5,000,000: the first part is
        // 5,000,000 long and is marked CACHED.
        if (currentSeg.size <= currentSeg.cachedSize) {
            // currentSeg可能已经下载完成了
            currentSeg.status = SegmentStatus.CACHED;
        }

        if (isUseFileCache()) {
            // 尝试重用本地的缓存
            if (fileSeg.cacheFileHandle.length() - fileSeg.fileOffset + 4 * 1024 * 1024 > position
                    - fileSeg.offset) {

                SegmentCacheFile newSegmentFile =
                        new SegmentCacheFile(url, position, newSize, fileSeg.cacheFileHandle);
                // position-fileSeg.offset == currentSeg.size
                newSegmentFile.fileOffset = fileSeg.fileOffset + currentSeg.size;
                // Any bytes already in the shared file past the split are not counted and are
                // downloaded again.
                newSegmentFile.cachedSize = 0;
                newSegment = newSegmentFile;

                LogUtils.d(TAG, "create a new segment:" + fileSeg.cacheFileHandle + ", offset:"
                        + newSegmentFile.fileOffset);
            } else {
                // 缓冲新的文件
                File cacheFile = new File(cacheDir, position + ".seg");
                newSegment = new SegmentCacheFile(url, position, newSize, cacheFile);
                LogUtils.d(TAG, "create a new segment file:" + cacheFile);
            }
        } else {
            newSegment = new SegmentCacheMemory(url, position, newSize);
        }

        // 插入链表
        newSegment.next = currentSeg.next;
        currentSeg.next = newSegment;
        LogUtils.d(TAG, "splitSegment:" + currentSeg);
        LogUtils.d(TAG, "newSegment:" + newSegment);
        return newSegment;
    }

    /**
     * Does nothing while paused; a stopped task is not checked. Requests from the segment's cached
     * end for the bytes still missing, or open-ended if the size is unknown, and marks the segment
     * DOWNLOADING before the download starts so the callbacks find it so.
     */
    public void startDownloader(SegmentCache segment) {
        if (getState() == TaskState.State_Pause || getState() == TaskState.State_Pause_NETWORKCHANGED) {
            return; // 暂停状态下不允许开始下载
        }

        assert (segment.downloader == null);
        long startPos = segment.offset + segment.cachedSize;
        long len;
        if (segment.size == Integer.MAX_VALUE)
            len = -1;
        else
            len = segment.size - segment.cachedSize;

        IHttpDownloader downloader = null;
        boolean needDownloader = true;
        long connectTime = 0;
        if (mVideoTypeDetector != null) {
            IHttpDownloader downaloaderTmp = mVideoTypeDetector.getHttpDownloader();
            // The type detector's downloader is reused only for an open-ended request from byte 0
            // to the same URL while it is CONNECTED; the detector is cleared after the first call
            // either way, so at most one reuse can happen.
            if (startPos == 0 && len == -1 && downaloaderTmp != null
                    && TextUtils.equals(downaloaderTmp.getUrl(), url)
                    && downaloaderTmp.getDownloadState() == DownloaderState.CONNECTED) {
                needDownloader = false;
                downloader = downaloaderTmp;
            }
            connectTime = mVideoTypeDetector.getConnectTime();
            mVideoTypeDetector = null;
        }
        // The jump URL is asked of master only while unset; onConnected later replaces it with the
        // downloader's.
        jumpUrl = jumpUrl == null ? master.getJumpUrl(url) : jumpUrl;
        if (needDownloader)
            downloader = mQBContext.createDownloader(url, jumpUrl, startPos, len);
        downloader.setAttachObject(segment);
        downloader.setListener(this);
        downloader.setHttpHeaders(mRequestHeader);
        downloader.setDownloaderTagHolder(this);
        setHttpDownloader(downloader);

        segment.status = SegmentStatus.DOWNLOADING;
        segment.downloader = downloader;
        LogUtils.d(TAG, "Begin download " + segment + ", " + downloader);
        LogUtils.d(TAG, "download url[" + url + "," + startPos + "-" + len + "]");

        // A reused downloader is already connected, so onConnected is called directly with the
        // detector's connect time and no MIME type.
        if (needDownloader)
            downloader.startDownload();
        else
            onConnected(downloader, connectTime, null);
    }

    @Override
    public void onError(IHttpDownloader httpDownloader, int error, String msg) {
        boolean bNoSegment;
        synchronized (this) {
            // Pause和除错处理是同时执行的
            if (httpDownloader.getDownloadState() == DownloaderState.STOPPED)
                return;

            LogUtils.d(TAG, "onError:" + error + ", msg=" + msg);
            SegmentCache segment = (SegmentCache) httpDownloader.getAttachObject();

            // 停止当前Segment下载线程
            segment.stopDownloader();
            segment.status = SegmentStatus.ERROR;
            segment.downloader = null;
            bNoSegment = (getDownloaderSegmentCount() == 0);
            if (!bNoSegment)
                return;
        }
        // The error is reported after the lock is released.
        onCacheError(error, msg);
    }

    /**
     * Counts DOWNLOADING segments; onError uses a count of zero to decide that the whole task has
     * failed.
     */
    private int getDownloaderSegmentCount() {
        int retCount = 0;
        SegmentCache segment = header;
        do {
            if (segment.status == SegmentStatus.DOWNLOADING)
                retCount++;
            segment = segment.next;
        } while (segment != header);
        return retCount;
    }

    /**
     * Each node's size becomes the gap to the next node's offset and the last node runs to
     * fileLength; a node whose cached data covers its range is clipped and marked CACHED. Example:
     * one node with 12,000,000 cached and a length of 10,000,000 ends with size and cachedSize
     * 10,000,000, CACHED.
     */
    private void adjustSegsSize(long fileLength) {
        header.size = contentLength;
        SegmentCache seg = header;
        // 重设每个seg的size
        while (seg.next != header) {
            seg.size = seg.next.offset - seg.offset;
            if (seg.size <= seg.cachedSize) {
                seg.status = SegmentStatus.CACHED;
                seg.cachedSize = seg.size;
            }
            seg = seg.next;
        }
        seg.size = fileLength - seg.offset;
        if (seg.size <= seg.cachedSize) {
            seg.status = SegmentStatus.CACHED;
            seg.cachedSize = seg.size;
        }

        printSegment();
    }

    /**
     * 多线程下载时， 启动下载时:<br>
     * 1. 根据contentLength调整segment的大小<br>
     * 2. 调整同时下载的segment数量为3个
     *
     */
    @Override
    public synchronized void onConnected(IHttpDownloader httpDownloader, long time, String mType) {
        mLastestConnectTime = time;
        if (time == -2) {
            return;
        }

        SegmentCache segment = (SegmentCache) httpDownloader.getAttachObject();
        segment.status = SegmentStatus.DOWNLOADING;

        httpStatus = httpDownloader.getHttpCode();
        this.jumpUrl = httpDownloader.getJumpUrl();
        // 校正ContentLength，通过Content-Length和Content-Range
        long newContentLength = httpDownloader.getFileContentLength();
        //  "Content-Range" : "bytes 0-37043/37044"
        LogUtils.d(TAG, "onConnected contentLength:" + newContentLength);
        // Example: an unknown length followed by a response length of 37,044 sets contentLength,
        // resizes every node and writes config.dat; an unchanged length skips all of this.
        if (newContentLength > 0 && newContentLength != contentLength) {
            if (!mSupportResume)
                mSupportResume = true;

            contentLength = newContentLength;
            adjustSegsSize(contentLength);
            writeConfigFile();

            // 内核是否支持多线缓冲，如果支持，需重新调整文件大小
            // 如果在分段前已经有多个Segment，可能会造成重叠
            if (master.supportParallelDownload() && header == segment) {
                if (segment.next == segment) {
                    if (!segment.isUseMemory) { // 非内存缓存，进行分段
                        adjustDownloader();
                        printSegment();
                    }
                }
            }
        }
        // onCacheInfo is sent on every connection, whether the length changed or not.
        onCacheInfo();
    }

    /**
     * Runs after each written chunk and stops all downloads once data buffered ahead of the reader
     * exceeds maxBuffer. It does nothing with a download task owner, after a stop it already made,
     * within one second of the last check, with unset limits, in memory mode or before a reader
     * exists.
     */
    private synchronized void checkStopBuffer() {

        if (hasDownloadTaskOwner())
            return;

        if (mStoppedByCheckBuffer)
            return;

        // lastCheckBufferSizeTime is shared with checkResumeBuffer, so a check in either delays
        // the other by up to a second.
        if (System.currentTimeMillis() - lastCheckBufferSizeTime < 1000)
            return;

        lastCheckBufferSizeTime = System.currentTimeMillis();

        if (minBuffer <= 0 || maxBuffer <= 0 || !isUseFileCache())
            return;

        if (readSegment == null) {
            // 还未seek，不能暂停
            return;
        }

        SegmentCache segment = getLastBufferSegment();
        if (segment == null)
            return;

        // Example: reader at offset 0 with readOffset 2,000,000 and contiguous data up to
        // 65,000,000: 63,000,000 buffered exceeds a maxBuffer of 60,000,000, so every downloader
        // stops.
        long bufferedSize = segment.offset + segment.cachedSize - (readSegment.offset + readSegment.readOffset);
        if (bufferedSize > maxBuffer) {
            LogUtils.d(TAG,
                    "checkBufferSize:" + bufferedSize + "> " + maxBuffer + ", stopAllDownloader");
            super.onCacheProgress(getProgress(), allCachedSize, getBufferedPercent());
            stopAllDownloader();
            // The flag tells checkResumeBuffer the stop came from the buffer limit and keeps later
            // checkStopBuffer calls idle until adjustDownloader clears it.
            mStoppedByCheckBuffer = true;
        }
    }

    @Override
    protected synchronized boolean checkResumeBuffer() {
        if (System.currentTimeMillis() - lastCheckBufferSizeTime < 1000)
            return false;
        lastCheckBufferSizeTime = System.currentTimeMillis();

        if (hasDownloadTaskOwner()) {
            LogUtils.d(TAG, "checkBufferSize: hasDownloadTaskOwner == true");
            adjustDownloader();
        } else {
            if (!mStoppedByCheckBuffer)
                return false;

            if (readSegment == null)
                return false;

            SegmentCache segment = getLastBufferSegment();
            if (segment == null)
                return false;

            long bufferedSize = segment.offset + segment.cachedSize - (readSegment.offset + readSegment.readOffset);
            if (bufferedSize < minBuffer) {
                LogUtils.d(TAG, "checkBufferSize:" + bufferedSize + "<" + minBuffer
                        + ", adjustDownloader");
                adjustDownloader();
            }
        }
        return true;
    }

    @Override
    public int onPreProcessData(IHttpDownloader httpDownloader, byte[] buff, int pos, int len,
            long fileOffset) throws IOException {
        // do nothing
        return -1;
    }

    @Override
    public int onDownloadProgress(IHttpDownloader httpDownloader, byte[] buff, int pos, int len, long fileOffset)
            throws IOException {
        SegmentCache segment = (SegmentCache) httpDownloader.getAttachObject();
        int ret;
        synchronized (this) {
            if (httpDownloader.getDownloadState() == DownloaderState.STOPPED) {
                LogUtils.d(TAG, "downloader stop:" + httpDownloader);
                return -1;
            }

            // Example: size 5,000,000 with 4,990,000 cached and a 16,384-byte chunk: only 10,000
            // bytes are written, and the next call sees 0 left and aborts.
            long seglen = segment.size - segment.cachedSize;
            if (seglen <= 0) {
                LogUtils.d(TAG, "ramingSize <= 0 ,ON_PROGRESS_ABORT_DOWNLOAD");
                return -1;
            }
            if (len < seglen) {
                seglen = len;
            }

            int ok = (int) seglen;
            ret = segment.write(buff, pos, ok);

            if (ret == -1) {
                // 当前文件下载完成
                LogUtils.d(TAG, "Seg2CacheRetCode.READ_DATA_END ,ON_PROGRESS_ABORT_DOWNLOAD");
                return -1;
            } else if (ret == -2) {
                //文件缓存出错
                LogUtils.d(TAG, "onDownloadProgress ret=-2:");
                // The downloader is stopped before the switch so it delivers nothing more into the
                // failed segment.
                httpDownloader.stop();
                switchMemoryCache(segment);
            }
        }
        if (ret == -2) {
            // The error is reported outside the lock.
            onCacheError(-21051, "");
            LogUtils.d(TAG, "READ_DATA_IO_ERROR ,ON_PROGRESS_ABORT_DOWNLOAD");
            return -1;
        }

        // Bytes written to memory are left out, matching calcCachedSize.
        if (isUseFileCache()) {
            allCachedSize += ret;
        }
        long time = System.currentTimeMillis();
        if (time - lastPrintProgressTimestamp > 1000) {
            lastPrintProgressTimestamp = time;
            int bufferPercent = getBufferedPercent();
            int progress = getProgress();
            super.onCacheProgress(progress, allCachedSize, bufferPercent);
        }

        checkStopBuffer();
        // At most one config write per five seconds; in memory mode writeConfigFile returns at
        // once.
        if (time - lastSaveTime > 5000) {
            writeConfigFile();
            lastSaveTime = time;
        }
        // Only bytes actually written are reported to notifyDataReceived.
        if (ret > 0) notifyDataReceived(ret);
        return ret; //下载成功，跳过onProcess处理
    }

    /**
     * Called after a failed file write. The config is saved, file caching is turned off, the
     * segment is stopped and split at its cached end so the rest becomes a memory segment; that
     * segment absorbs a following memory segment, and a reader inside its range is moved onto it
     * and downloading restarts.
     */
    private void switchMemoryCache(SegmentCache segment) {
        // 文件缓存出错，切换为内存缓存
        LogUtils.d(TAG, "switchMemoryCache");
        // The config is written before setUserFileCache(false), because writeConfigFile returns
        // without writing once file cache is off.
        writeConfigFile();
        setUserFileCache(false);
        segment.stopDownloader();
        segment.close();

        // 把异常停止的下载线程改成从内存缓存开始下载
        SegmentCache newSegment = splitSegment(segment, segment.offset + segment.cachedSize);
        SegmentCache nextSegment = newSegment.next;
        // The following memory node is stopped and its range absorbed; the merged node starts over
        // with nothing cached.
        if (newSegment.isUseMemory && nextSegment.isUseMemory && nextSegment != header) {
            // 合并这两个Segment
            nextSegment.stopDownloader();

            newSegment.next = nextSegment.next;
            newSegment.size += nextSegment.size;
            newSegment.readOffset = 0;
            newSegment.cachedSize = 0;
            // cachedSize == 0, 所以状态只能是NOT_DOWNLOAD
            newSegment.status = SegmentStatus.NOT_DOWNLOAD; // 采用重新下载吧
        }
        printSegment();

        // Only a reader inside the new node's range moves to it, at the same absolute position;
        // otherwise no download is restarted here.
        if (readSegment != null && readSegment.offset >= newSegment.offset
                && readSegment.offset < newSegment.offset + newSegment.size) {
            // 把readSegment重新定位到newSegment
            long pos = readSegment.readOffset + readSegment.offset;
            newSegment.seek(pos);
            readSegment = newSegment;

            adjustDownloader();
        }
    }

    /**
     * Copies size2 bytes from fd2 at offset2 to fd1 at offset1 in 16 KiB chunks, logging progress
     * whenever it grows by more than ten points; it also stops early if fd2 ends first. An empty
     * copy returns before either file is touched.
     */
    private void concateFile(RandomAccessFile fd1, long offset1, RandomAccessFile fd2, long offset2, long size2)
            throws IOException {
        if (size2 == 0)
            return;
        final int BUFFER_SIZE = 16 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        long totalReaded = 0;
        int readed;
        int progress = 0, newprogress;
        fd1.seek(offset1);
        fd2.seek(offset2);

        long t = System.currentTimeMillis();
        while ((readed = fd2.read(buffer)) > 0) {
            fd1.write(buffer, 0, readed);
            totalReaded += readed;

            // print progress
            newprogress = (int) (totalReaded * 100 / size2);
            // Example: 100 MiB copied in 16 KiB chunks logs about every 11 percent, since the next
            // log needs progress above the last one plus 10.
            if (newprogress > progress + 10) {
                progress = newprogress;
                LogUtils.d(TAG, "meger progress:" + progress);
            }
            // merge size
            if (totalReaded >= size2)
                break;
            // Sleeps 1 ms between chunks; an interrupt is swallowed and copying goes on.
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        }
        LogUtils.d(TAG, "megerSegment size:" + size2 / (1024 * 1024) + "M, time:"
                + ((System.currentTimeMillis() - t)));
    }

    @Override
    public synchronized void onDownloadCompleted(IHttpDownloader httpDownloader) {
        if (getState() == TaskState.State_Stop) {
            LogUtils.d(TAG, "onDownloadCompleted of segment State_Stop");
            return;
        }

        SegmentCache segment = (SegmentCache) httpDownloader.getAttachObject();
        LogUtils.d(TAG, "onDownloadCompleted of " + segment);

        segment.stopDownloader();
        // 修正size
        if (segment.size == Integer.MAX_VALUE)
            segment.size = segment.cachedSize;

        segment.status = SegmentStatus.CACHED;
        // Unless offset plus cachedSize equals size, size is set to cachedSize; for a fully
        // downloaded segment the two already match, and a short read shrinks the segment to its
        // data.
        if (segment.offset + segment.cachedSize != segment.size) {
            // 如果读的EOF非正常，修正size
            segment.size = segment.cachedSize;
        }

        // size + offset改变了
        if (segment.next == header && segment.offset + segment.size != contentLength) {
            contentLength = segment.offset + segment.cachedSize;
            LogUtils.d(TAG, "set contentLength:" + contentLength);
        }

        // The reader's segment stays open so fillBuffer can go on reading it.
        if (segment != readSegment) {
            segment.close();
        }
        writeConfigFile();
        // Completion is reported when the cached total reaches the length or every node is CACHED;
        // otherwise, only with file cache, further downloads are started.
        if (isComplete() || isAllSegmetsCached(segment)) {
            onCacheCompletion(allCachedSize, contentLength, false);
        } else {
            if (isUseFileCache())
                adjustDownloader();
        }
        runMegerThread();
    }

    /**
     * True only if every node in the ring is CACHED.
     */
    private synchronized boolean isAllSegmetsCached(SegmentCache segment) {
        SegmentCache seg = header;
        do {
            if (seg.status != SegmentStatus.CACHED)
                return false;
            seg = seg.next;
        } while (seg != header);
        return true;
    }

    /**
     * Performs one merge and returns true, or false when stopped, when no neighbouring CACHED pair
     * exists, or when the first such pair from header involves memory. Segments sharing a file are
     * joined under the lock; otherwise seg2's bytes are copied into seg1's file outside the lock
     * and the nodes are joined afterwards.
     */
    private boolean megerSegment() throws IOException {
        SegmentCache segIterator, segToMerge = null;
        SegmentCacheFile seg1, seg2;
        RandomAccessFile fd1 = null, fd2 = null;
        synchronized (this) {
            if (getState() == TaskState.State_Stop)
                return false;
            segIterator = header;
            // 找到一对可以合并的Segment
            do {
                // The pair may not wrap from the last node to header, so merges only join a node
                // with the one after it in byte order.
                if (segIterator.status == SegmentStatus.CACHED && segIterator.next != header
                        && segIterator.next.status == SegmentStatus.CACHED) {
                    long t = System.currentTimeMillis();
                    segToMerge = segIterator;
                    LogUtils.d(TAG,
                            "megerSegment done, time: " + (System.currentTimeMillis() - t) + ", "
                                    + segIterator);
                    break;
                }
                segIterator = segIterator.next;

            } while (segIterator != header);

            if (segToMerge == null)
                return false;

            // If the first qualifying pair holds memory, this run stops even when later pairs
            // could merge.
            if (segToMerge.isUseMemory || segToMerge.next.isUseMemory)
                return false;

            seg1 = (SegmentCacheFile) segToMerge;
            seg2 = (SegmentCacheFile) segToMerge.next;
            assert (seg1 != seg2);
            assert (seg1.status == SegmentStatus.CACHED && seg2.status == SegmentStatus.CACHED);
            assert (seg1.cachedSize == seg1.size && seg2.cachedSize == seg2.size);
            assert (seg1.offset + segToMerge.size == seg2.offset);

            LogUtils.d(TAG, "megerSegment:" + seg1 + "<<<<" + seg2);
            // With one shared file, seg1 simply grows over seg2 and seg2 leaves the ring; no bytes
            // are copied.
            if (seg1.cacheFileHandle.equals(seg2.cacheFileHandle)) { // 文件名相同
                seg1.size = seg1.cachedSize = seg1.size + seg2.size;
                seg1.next = seg2.next;
                if (seg2 == readSegment) {
                    readSegment = seg1;
                    // Example: seg1 at 0, seg2 at 4,000,000 with readOffset 500,000: the reader
                    // becomes seg1 with readOffset 4,500,000, the same absolute position.
                    readSegment.readOffset = seg2.readOffset + seg2.offset - seg1.offset;
                }
                seg1.close();
                seg2.close();
                LogUtils.d(TAG, "megerSegment done");
                return true;
            } else {
                fd1 = null;
                fd2 = null;
            }
        }
        // The copy holds no lock, so reads and downloader callbacks are not blocked during a long
        // file copy.
        try {
            fd1 = new RandomAccessFile(seg1.cacheFileHandle, "rw");
            fd2 = new RandomAccessFile(seg2.cacheFileHandle, "rw");
            // seg2's data is appended right after seg1's last cached byte in seg1's file.
            concateFile(fd1, seg1.fileOffset + seg1.cachedSize, fd2, seg2.fileOffset, seg2.cachedSize);
        } catch (IOException e) {
            LogUtils.d(TAG, "Seg1 file:" + seg1.cacheFile + ", Seg2 file:" + seg2.cacheFile);
            // The exception is passed on to runMegerThread, which marks the task failed and
            // reports -21001; both files are closed either way.
            throw e;
        } finally {
            FileUtils.closeQuietly(fd1);
            FileUtils.closeQuietly(fd2);
        }

        synchronized (this) {
            seg1.cachedSize += seg2.cachedSize;
            seg1.size = seg1.cachedSize;
            seg1.status = SegmentStatus.CACHED;
            seg1.next = seg2.next;

            if (readSegment == seg2) {
                readSegment = seg1;
                readSegment.readOffset = seg2.readOffset + seg2.offset - seg1.offset;
            }

            seg1.close();
            seg2.close();

            // 删除第2个文件，
            //  与下一个片段共用同一文件时不删除
            if (seg2.next == null || seg2.next.isUseMemory) {
                seg2.cacheFileHandle.delete();
            } else {
                SegmentCacheFile segNext = (SegmentCacheFile) seg2.next;
                if (!seg2.cacheFileHandle.equals(segNext.cacheFileHandle)) {
                    seg2.cacheFileHandle.delete();
                }
            }
        }
        return true;
    }

    // 文件合并会耗费大量时间，放到后台线程执行
    private synchronized void runMegerThread() {
        LogUtils.d(TAG, "runMegerThread try");
        if (isUseFileCache() && mFileName != null) {
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

                @Override
                public void run() {
                    try {
                        LogUtils.d(TAG, "runMegerThread run:" + this);
                        while (megerSegment()) {
                        }

                        boolean renameResult = false;
                        synchronized (Mp4WonderCacheTask.this) {
                            if (getState() == TaskState.State_Stop) {
                                LogUtils.d(TAG, "runMegerThread return 1:" + this);
                                return;
                            } else if (header.isUseMemory || header != header.next
                                    || TextUtils.isEmpty(mFileName)
                                    || calcCachedSize() != contentLength) {
                                LogUtils.d(TAG, "runMegerThread return 2:" + this);
                                return;
                            } else {
                                renameResult = renameCacheFileForDownloader();
                                LogUtils.d(TAG, "runMegerThread renameResult:" + this);
                            }
                        }

                        if (renameResult) {
                            // Once completion is reported, cacheDir and whatever it still holds
                            // are deleted.
                            onCacheCompletion(contentLength, contentLength, true);
                            FileUtils.deleteQuietly(cacheDir);
                        } else {
                            onCacheError(-21011, "");
                        }
                    } catch (IOException e) {
                        LogUtils.e(TAG, e);
                        setState(TaskState.State_Failed);
                        onCacheError(-21001, "");
                    }
                    LogUtils.d(TAG, "runMegerThread stop:" + this);
                }
            });
            LogUtils.d(TAG, "runMegerThread start");
        } else {
            LogUtils.d(TAG, "runMegerThread try and return!");
        }
    }

    /**
     * 把合并完成的缓存文件重命名为最终文件
     */
    private synchronized boolean renameCacheFileForDownloader() {

        boolean ret = false;
        try {
            long begin = System.currentTimeMillis();
            LogUtils.d(TAG, "Begin renameCacheFileForDownloader");
            SegmentCacheFile seg = (SegmentCacheFile) header;
            final File destFile = new File(mVideoCacheDir, mFileName);
            if (seg.cacheFileHandle.equals(destFile)) {
                ret = true;
            } else {
                // 1. 删除已存在的目标文件
                if (destFile.exists()) {
                    destFile.delete();
                }
                seg.close();
                // 2. 尝试重命名
                ret = seg.cacheFileHandle.renameTo(destFile);

                // 3. 尝试2次
                if (!ret) {
                    ret = com.tencent.common.utils.FileUtils.renameTo(seg.cacheFileHandle, destFile);
                }

                long duration = System.currentTimeMillis() - begin;
                LogUtils.d(TAG, "renameCacheFileForDownloader duration=" + duration);
                if (!ret) {
                    throw new IOException("renameCacheFileForDownloader file error");
                }
                // On success the segment points at the renamed file, so later reads and
                // getCacheFile-style lookups use the new path.
                seg.cacheFileHandle = destFile;
                header.status = SegmentStatus.CACHED;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            ret = false;
            setState(TaskState.State_Failed);
        }
        return ret;
    }

    /**
     * Copies up to two byte ranges of a cached video into a new cache directory and writes a
     * config.dat there listing only the copied pieces. The ranges are [0, 2 MiB) and, when
     * position is past 2 MiB, [max(2 MiB, position - 1 MiB), position); e.g. position 10,000,000
     * gives [8,951,424, 10,000,000).
     */
    public static void transferCache(File srcCacheDirFile, File destCacheDirFile, long position) {
        File configFile = new File(srcCacheDirFile, "config.dat");
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();
        if (config.readConfigFile(configFile) && config.mV53) {
            long[] segEdge = new long[4]; //采样区间位置
            segEdge[0] = 0;
            segEdge[1] = 2 * 1024 * 1024;
            // With -1 at both ends the second range fails the overlap test for any entry starting
            // at 0 or later, so it is skipped.
            segEdge[2] = -1;
            segEdge[3] = -1;
            LogUtils.d("Mp4WonderCacheTask", "transferCache mp4 position: " + position);
            if (position > segEdge[1]) {
                segEdge[2] = Math.max(2 * 1024 * 1024, position - 1 * 1024 * 1024);
                segEdge[3] = position;
            }
            List<SegmentConfig> newSegList = new LinkedList<SegmentConfig>();
            // Counters restart and are rebuilt from what is copied; other config fields are
            // written out as read.
            config.mNumOfSegments = 0;
            config.mDownloadedSize = 0;
            config.mDownloadedSegments = 0;
            config.mCostTime = 0;
            for (SegmentConfig configItem : config.mSegments) {
                File mp4Segment = new File(srcCacheDirFile, configItem.filename);
                if (mp4Segment.exists()) {
                    LogUtils.d("Mp4WonderCacheTask", "transferCache segInfo configItem name : " + configItem.filename + "  videoOffset = " + configItem.videoOffset);
                    LogUtils.d("Mp4WonderCacheTask", "transferCache segInfo fileOffset: " + configItem.fileOffset + "   dataSize:" + configItem.dataSize);
                    for (int k = 0; k < segEdge.length; k += 2) {
                        // An entry is used when the range starts before the entry's data ends and
                        // ends after it starts; the copy is the overlap. Example: entry at
                        // 1,000,000 with 3,000,000 bytes and range [0, 2,097,152) gives a piece at
                        // 1,000,000 of 1,097,152 bytes.
                        if (segEdge[k] < (configItem.videoOffset + configItem.dataSize) && segEdge[k + 1] > configItem.videoOffset) {
                            SegmentConfig newConfigItem = new SegmentConfig();
                            long newVideoOffset = Math.max(segEdge[k], configItem.videoOffset);
                            // Each piece gets its own file named by its absolute offset, with
                            // fileOffset 0 since it holds only that piece.
                            newConfigItem.filename = newVideoOffset + ".seg";
                            newConfigItem.videoOffset = newVideoOffset;
                            newConfigItem.dataSize = Math.min(segEdge[k + 1], configItem.videoOffset + configItem.dataSize) - newVideoOffset;
                            newConfigItem.fileOffset = 0;
                            File outFile = new File(destCacheDirFile, newConfigItem.filename);
                            // Source position is the entry's fileOffset plus how far the piece
                            // starts past the entry's videoOffset; only pieces for which
                            // transferOneSeg returns true are listed.
                            boolean ret = transferOneSeg(mp4Segment, outFile, configItem.fileOffset + newVideoOffset - configItem.videoOffset, newConfigItem.dataSize);
                            if (ret) {
                                LogUtils.d("Mp4WonderCacheTask", "transferCache srcOffset : " + (configItem.fileOffset + newVideoOffset - configItem.videoOffset));
                                LogUtils.d("Mp4WonderCacheTask", "transferCache dataSize : " + newConfigItem.dataSize);
                                newSegList.add(newConfigItem);
                                config.mNumOfSegments++;
                                config.mDownloadedSize += newConfigItem.dataSize;
                                config.mDownloadedSegments++;
                            } else {
                                LogUtils.d("Mp4WonderCacheTask", "transferOneSeg ret : " + ret);
                            }
                        }
                    }
                }
            }
            config.mSegments = newSegList;
            File destConfigFile = new File(destCacheDirFile, "config.dat");
            // The destination config is written even when no piece was copied; its result is not
            // checked.
            config.writeConfigFile(destConfigFile);
        }
        return;
    }

    @Override
    public void onCacheStatusInfo(int error, String msg, Bundle info) {
        notifyCacheStatusInfo(error, msg, info);
    }

    @Override
    public boolean abortRetry() {
        return false;
    }

    @Override
    public String getCacheFile() {
        File cacheFile = new File(cacheDir, "0.seg");
        if(cacheFile.exists()){
            return cacheFile.getAbsolutePath();
        }else{
            return null;
        }
    }
}
