package com.tencent.mtt.browser.download.business;

/**
 * A plain holder of download counts and bytes, with no checks on its values.
 */
public class DownloadStatusInfo {
    public boolean enabled;
    public int count;
    public long totalBytes;
    public byte state;
}
