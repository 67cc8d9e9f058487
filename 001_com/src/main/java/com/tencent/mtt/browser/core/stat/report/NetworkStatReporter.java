package com.tencent.mtt.browser.core.stat.report;

import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

/** Reports the page network events: ads blocked and direct (unproxied) loads. */
public class NetworkStatReporter {
    private static final NetworkStatReporter instance = new NetworkStatReporter();

    public static NetworkStatReporter getInstance() {
        return instance;
    }

    public void reportAdBlock(String apnName, int msgId, int msgData) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apn", apnName);
        params.put("id", String.valueOf(msgId));
        params.put("data", String.valueOf(msgData));
        StatManager.getInstance().statEvent("MTT_NETWORK_ADBLOCK", params);
    }

    public void reportDirect(String apnName, long cost, String host, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apn", apnName);
        params.put("cost", String.valueOf(cost));
        params.put("host", host);
        params.put("type", String.valueOf(type));
        StatManager.getInstance().statEvent("MTT_NETWORK_DIRECT", params);
    }
}
