package com.tencent.mtt.browser.push.service;

import android.text.TextUtils;

import com.tencent.mtt.base.connection.ConnectionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The push servers the service tries in turn ("host:port"). They come from the list the browser
 * sets (an IP list from the route server), else from the setting "push.server" (a system
 * property; this machine by default).
 */
public class ServerList {
    public static final String DEFAULT_SERVER = "127.0.0.1:14000";

    final PushRemoteServiceBase service;
    final ArrayList<String> servers = new ArrayList<String>();
    boolean fromIpList;
    int index;

    public ServerList(PushRemoteServiceBase service) {
        this.service = service;
    }

    static String configuredServer() {
        return System.getProperty("push.server", DEFAULT_SERVER);
    }

    synchronized List<String> current() {
        if (servers.isEmpty()) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(configuredServer());
            return list;
        }
        return servers;
    }

    /** Servers from the route server's IP list; an empty list goes back to the setting. */
    public synchronized void setServers(List<String> list) {
        servers.clear();
        if (list != null) {
            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    servers.add(s);
                }
            }
        }
        fromIpList = !servers.isEmpty();
        index = 0;
    }

    public synchronized int size() {
        return current().size();
    }

    public synchronized String get(int i) {
        return current().get(i);
    }

    public synchronized boolean hasMoreServers() {
        return index < current().size();
    }

    public synchronized void resetIndex() {
        index = 0;
    }

    /** The next server to try, or null when the entry is not "host:port". */
    public synchronized ConnectionConfig nextConfig() {
        List<String> list = current();
        if (index >= list.size()) {
            return null;
        }
        String addr = list.get(index++);
        int colon = addr.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new ConnectionConfig(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The server answering push requests over HTTP when no socket can be had. */
    public synchronized String getHttpAddress() {
        List<String> list = current();
        return list.isEmpty() ? null : "http://" + list.get(0) + "/";
    }

    public synchronized boolean isIpListEnabled() {
        return fromIpList;
    }

    /** The setting's server is tried after the IP list runs out. */
    public synchronized boolean isFallbackEnabled() {
        return fromIpList;
    }

    /** 1 when connected through the IP list, 0 through the setting. */
    public synchronized byte getConnType() {
        return (byte) (fromIpList ? 1 : 0);
    }
}
