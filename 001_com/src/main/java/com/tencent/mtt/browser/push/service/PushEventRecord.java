package com.tencent.mtt.browser.push.service;

/** One connection event of the push service, as PushEventReporter collects it. */
class PushEventRecord {
    long time;
    String pushId;
    String token;
    String channel;
    int type;
    int subType;
    int errorCode;
    String success;
    String extra;
    String message;
    long duration;
    int count;

    @Override
    public String toString() {
        return time + "|" + pushId + "|" + token + "|" + channel + "|" + type + "|" + subType + "|" + errorCode
                + "|" + success + "|" + count + "|" + duration + "|" + extra + "|" + message;
    }
}
