package com.tencent.common.serverconfig;

import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;

import java.util.ArrayList;

/**
 * Where WUP (and stat) requests go. The backend isn't reachable, so every WUP post goes to the
 * address given by the system property {@link #PROPERTY} (e.g. "http://127.0.0.1:18080"), by
 * default this machine at {@link #DEFAULT_PORT}; the server lists a server hands out are kept but
 * never called.
 */
public class WupServerConfigsWrapper {
    public static final String PROPERTY = "wup.server";
    public static final int DEFAULT_PORT = 18080;
    static final String WUP_LIST = "wup";

    public static String getWupServerAddress() {
        String address = System.getProperty(PROPERTY);
        return TextUtils.isEmpty(address) ? "http://127.0.0.1:" + DEFAULT_PORT : address;
    }

    /** True while no WUP proxy list has been received yet. */
    public static boolean needPullWupServer() {
        ArrayList<String> list = IPListDataManager.getInstance(ContextHolder.getAppContext()).getServerList(WUP_LIST);
        return list == null || list.isEmpty();
    }

    public static void saveWupProxyList(String type, ArrayList<String> list) {
        IPListDataManager manager = IPListDataManager.getInstance(ContextHolder.getAppContext());
        manager.updateServerList(WUP_LIST, list);
        manager.updateServerList(type, list);
        manager.saveServerList();
    }
}
