package com.tencent.mtt.browser.push.service;

import MTT.PushData;

import java.io.Serializable;

/** Marks a delivered message (app id, message id) so a repeat is dropped; kept for 7 days. */
class PushKey implements Serializable {
    private static final long serialVersionUID = 1L;
    static final long LIFETIME = 7L * 24 * 3600 * 1000;

    final int appId;
    final int msgId;
    final long time;

    PushKey(int appId, int msgId) {
        this.appId = appId;
        this.msgId = msgId;
        this.time = System.currentTimeMillis();
    }

    boolean matches(PushData data) {
        return data != null && data.appId == appId && data.msgId == msgId;
    }

    boolean isExpired() {
        return System.currentTimeMillis() - time > LIFETIME;
    }
}
