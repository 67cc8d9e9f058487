/*
 * Contract for an HTTP downloader that reports to an IHttpDownloaderListener. A client sets
 * headers, listener, attach object and an optional cache checker, then calls startDownload.
 * Afterwards it reads state, content type, lengths and the HTTP code. The attach object lets one
 * listener class find which owner a callback concerns. The string constants are fixed key names,
 * one of them the HTTP Referer header.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;

import java.io.IOException;
import java.util.Map;

public interface IHttpDownloader {
    public static final String REFERER = "Referer";
    public static final String ORG_VIDEO_URL = "orgUrl";
    public static final String JUMP_VIDEO_URL = "jumpUrl";
    public static final String FORCE_REFERER = "forceRefer";
    public static final String FORCE_SUPPORT_FLV = "forceSupportFlv";

    /**
     * States returned by getDownloadState; the M3U8CacheSegment callbacks ignore any event that
     * arrives once the state is STOPPED.
     */
    public enum DownloaderState {
        STOPPED, BEGIN_START, CONNECTED, DOWNLOAED, DOWNLOAD_ERROR
    };

    /**
     * Lets the downloader ask its owner whether the data already exists locally; the segment
     * implementation answers while holding its task lock.
     */
    public interface IDownloaderCacheChecker {
        public boolean checkCached();
    }

    public interface IHttpDownloaderListener {
        public boolean abortRetry();

        public void onConnected(IHttpDownloader downloader, long connectTime, String httpHeader);

        /**
         * In M3U8CacheSegment, onPreProcessData always returns -1, and onDownloadProgress returns
         * the bytes written, or -1 for a stopped download or a failed write.
         */
        public int onPreProcessData(IHttpDownloader downloader, byte[] data, int offset,
                int length, long beginPos) throws IOException;

        public int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset,
                int length, long beginPos) throws IOException;

        public void onDownloadCompleted(IHttpDownloader downloader);

        public void onError(IHttpDownloader downloader, int errorCode, String errorString);

        public void onCacheStatusInfo(int statusCode, String message, Bundle info);
    };

    public void setDownloaderCacheChecker(IDownloaderCacheChecker checker);

    public void setHttpHeaders(Map<String, String> headers);

    public void setAttachObject(Object attachObject);

    public Object getAttachObject();

    public void setListener(IHttpDownloaderListener listener);

    public void setDownloadLength(long offset);

    public void startDownload();

    public void stop();

    public String getHttpHeader(String key);

    public String getConentType();

    public void setDownloaderTagHolder(IDownloaderTypeHolder holder);

    public void updateDownloadType();

    public String getUrl();

    public long getConentLength();

    public long getFileContentLength();

    public boolean isFileCached();

    public DownloaderState getDownloadState();

    public int getHttpCode();

    public String getJumpUrl();

}
