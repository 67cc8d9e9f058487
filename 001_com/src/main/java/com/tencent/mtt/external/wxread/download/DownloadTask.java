package com.tencent.mtt.external.wxread.download;

/**
 * A reading-mode download as the confirm dialog shows it: its key, state (0 not started), the
 * account it belongs to and its size in bytes (0 or less when unknown).
 */
public class DownloadTask {
    public String key;
    public int state;
    public String account;
    public long size;
}
