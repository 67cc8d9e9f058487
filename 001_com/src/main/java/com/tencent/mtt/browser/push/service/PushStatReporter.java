package com.tencent.mtt.browser.push.service;

/** Counts the push packets sent, and their bytes, with the browser in front or not. */
class PushStatReporter {
    static long activeBytes;
    static long backgroundBytes;
    static int packets;

    static synchronized void reportSent(boolean browserActive, int length) {
        packets++;
        if (browserActive) {
            activeBytes += length;
        } else {
            backgroundBytes += length;
        }
        PushTrafficStats.addUpTraffic(false, length);
    }
}
