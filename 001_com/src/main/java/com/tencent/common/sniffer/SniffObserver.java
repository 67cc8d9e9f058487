package com.tencent.common.sniffer;

/** Told the video urls found on a page (an empty list when none). */
public interface SniffObserver {
    default void onSniffCompleted(String pageUrl, java.util.List<String> videoUrls) {
    }
}
