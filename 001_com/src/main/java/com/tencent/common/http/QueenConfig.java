package com.tencent.common.http;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.annotation.Extension;
import com.tencent.common.serverconfig.DnsManager;
import com.tencent.common.serverconfig.IPListDataManager;
import com.tencent.mtt.ContextHolder;

import java.util.ArrayList;

/**
 * The operator free-flow proxy ("queen"): whether the user has it, and which proxy from the
 * server-given lists ("queen_http", "queen_https", entries "ip:port") carries a request. Without a
 * registered IQueenInfoProvider nobody is a queen user and every request goes direct.
 */
public class QueenConfig {
    /** What the account side knows about the user's free-flow service. */
    @Extension
    public interface IQueenInfoProvider {
        boolean isQueenUser();

        boolean isProxySwitchEnable();

        boolean isDownProxyEnable();

        boolean isUrlDirect(String url);

        boolean isInProxyList(String domain);

        boolean isInWhiteList(String domain);

        DnsData getIPAddress(String host);

        String getToken();
    }

    /** A resolved proxy or host address. */
    public static class DnsData extends DnsManager.DnsData {
        public int mPort = 80;
    }

    public static class QueenProxy {
        public String url;
        public int port;

        QueenProxy(String url, int port) {
            this.url = url;
            this.port = port;
        }

        @Override
        public String toString() {
            return url + ":" + port;
        }
    }

    static final IQueenInfoProvider NO_SERVICE = new IQueenInfoProvider() {
        public boolean isQueenUser() {
            return false;
        }

        public boolean isProxySwitchEnable() {
            return false;
        }

        public boolean isDownProxyEnable() {
            return false;
        }

        public boolean isUrlDirect(String url) {
            return true;
        }

        public boolean isInProxyList(String domain) {
            return false;
        }

        public boolean isInWhiteList(String domain) {
            return false;
        }

        public DnsData getIPAddress(String host) {
            return null;
        }

        public String getToken() {
            return null;
        }
    };

    public static IQueenInfoProvider getInfoProvider() {
        IQueenInfoProvider provider = AppManifest.getInstance().queryExtension(IQueenInfoProvider.class, null);
        return provider != null ? provider : NO_SERVICE;
    }

    /** The user has free flow and is on a mobile network. */
    public static boolean isQueenEnable() {
        return getInfoProvider().isQueenUser() && Apn.isMobileNetwork(false);
    }

    /** The proxy switch is on, or a queen user with download proxy on a direct (non-WAP) mobile network. */
    public static boolean isQueenProxyEnable() {
        IQueenInfoProvider provider = getInfoProvider();
        Apn.ApnInfo apnInfo = Apn.getApnInfo(true);
        return provider.isProxySwitchEnable() || (apnInfo.isMobileNetwork() && !apnInfo.isWapPoint()
                && provider.isDownProxyEnable() && provider.isQueenUser());
    }

    public static String getToken() {
        return getInfoProvider().getToken();
    }

    /** The proxies of the server list for http (false) or https (true), in list order. */
    static ArrayList<DnsData> getIpList(boolean https) {
        ArrayList<DnsData> out = new ArrayList<DnsData>();
        ArrayList<String> list = IPListDataManager.getInstance(ContextHolder.getAppContext()).getServerList(https ? "queen_https" : "queen_http");
        if (list != null) {
            for (String entry : list) {
                int colon = entry.lastIndexOf(':');
                DnsData d = new DnsData();
                d.mIP = colon > 0 ? entry.substring(0, colon) : entry;
                try {
                    d.mPort = colon > 0 ? Integer.parseInt(entry.substring(colon + 1)) : (https ? 443 : 80);
                } catch (NumberFormatException e) {
                    continue;
                }
                out.add(d);
            }
        }
        return out;
    }

    /** The first proxy of the list that hasn't failed yet (type 0 http, 1 https); null when none. */
    static QueenProxy getProxy(ArrayList<DnsData> list, int type) {
        if (list != null) {
            for (DnsData d : list) {
                if (d.mFailTimes == 0) {
                    return new QueenProxy(d.mIP, d.mPort);
                }
            }
        }
        return null;
    }

    /** The Q-Type header for a request type: "wup" for WUP (105), "down" for downloads (104), else "page". */
    static String getQueenType(int requestType) {
        return requestType == 105 ? "wup" : requestType == 104 ? "down" : "page";
    }
}
