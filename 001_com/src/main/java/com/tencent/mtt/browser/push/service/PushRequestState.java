package com.tencent.mtt.browser.push.service;

import java.util.HashMap;

/** The push server's last answer code for each account (2 = acknowledged). */
public class PushRequestState {
    static final HashMap<Long, Integer> states = new HashMap<Long, Integer>();

    public static synchronized void setState(long account, int state) {
        states.put(account, state);
    }

    public static synchronized int getState(long account) {
        Integer s = states.get(account);
        return s == null ? 0 : s;
    }
}
