package com.tencent.smtt.sdk;

/** Stand-in for the engine SDK's download listener (as android.webkit.DownloadListener). */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
