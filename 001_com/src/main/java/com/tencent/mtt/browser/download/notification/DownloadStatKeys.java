package com.tencent.mtt.browser.download.notification;

/** Stat keys of the download notifications. */
public class DownloadStatKeys {
    /** A download finished before the browser had started. */
    public static final String NOTIFY_COMPLETE_BEFORE_BOOT = "N372";
}
