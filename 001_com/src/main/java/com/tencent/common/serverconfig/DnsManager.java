package com.tencent.common.serverconfig;

import java.net.InetAddress;
import java.util.HashMap;

/** Resolves host names through the system resolver and remembers the answers and their failures. */
public class DnsManager {
    private static final DnsManager INSTANCE = new DnsManager();
    private final HashMap<String, DnsData> cache = new HashMap<String, DnsData>();

    /** One resolved address of a host; mFailTimes counts failed uses of it. */
    public static class DnsData {
        public String mDomain;
        public String mIP;
        public int mFailTimes = 0;
        public long mTime;
    }

    public static DnsManager getInstance() {
        return INSTANCE;
    }

    /** Resolves now (on the calling thread); null when the host doesn't resolve. */
    public DnsData getIPAddressSync(String host) {
        if (host == null) {
            return null;
        }
        synchronized (cache) {
            DnsData cached = cache.get(host);
            if (cached != null && cached.mFailTimes == 0) {
                return cached;
            }
        }
        try {
            DnsData data = new DnsData();
            data.mDomain = host;
            data.mIP = InetAddress.getByName(host).getHostAddress();
            data.mTime = System.currentTimeMillis();
            synchronized (cache) {
                cache.put(host, data);
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
