package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 engine's extra download events. */
public interface DownloadListenerExtension {
    void onDownloadListenerStart(String url, byte[] postData, String contentDisposition, String mimeType);

    void onDownloadVideo(String url, long size, int type);

    void onSafeDownload(String url, int level, String safeUrl, String yybUrl, String yybName, String pkgName,
                        String orgVersion, String newVersion, int yybSize, int flag, String referer, String extra,
                        long fileSize);
}
