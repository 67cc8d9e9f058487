/*
 * Decides for each OkHttp request whether it goes through a queen proxy, and if so sets the
 * client's proxy and adds identifying headers. handleRequest checks these in order: proxy enabled,
 * request type 105, local host, direct URL, white-listed domain. It then asks QueenConfig for a
 * proxy and a token, and its integer result tells the caller which branch was taken. White-listed
 * domains instead get the shared QueenDnsResolver, which prefers the info provider's IP and falls
 * back to system DNS.
 */
package com.tencent.common.http;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppInfoHolder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpQueenConfig extends QueenConfig {
    /**
     * Created lazily by getDnsResolver and shared by every client that reaches the white-list
     * branch.
     */
    static QueenDnsResolver dnsResolver = null;

    /**
     * Changes both client and request. Return codes: -2 disabled, 7 type 105, 6 local, 4 direct, 5
     * white list, 2 no proxy, 1 empty token, 0 proxied with headers added.
     */
    public static int handleRequest(final OkHttpClient client, Request request, final int count) {
        if (!QueenConfig.isQueenProxyEnable()) {
            return -2;
        }

        IQueenInfoProvider infoProvider = QueenConfig.getInfoProvider();

        final Request thisRequest = request;
        final String url = thisRequest.url().toString();

        // An empty URL is treated like null and aborts with an exception rather than a return
        // code.
        if (url == null || url.isEmpty()) {
            throw new NullPointerException("url is null");
        }

        if (thisRequest.getType() == 105) {
            LogUtils.d("QueenConfig", "wup request: " + url);
            thisRequest.setIsQueenFlow(true);
            return 7;
        }

        String domain = UrlUtils.getHost(url);

        // The host is compared literally, so other loopback forms fall through to the later
        // checks.
        if ("127.0.0.1".equals(domain) || "localhost".equals(domain)) {
            LogUtils.d("QueenConfig", "is local url: " + url);
            thisRequest.setIsQueenFlow(true);
            return 6;
        }

        // This is the only early return that marks the request as not queen flow, and it runs
        // before the white-list check.
        if (infoProvider.isUrlDirect(url)) {
            LogUtils.d("QueenConfig", "direct url: " + url);
            thisRequest.setIsQueenFlow(false);
            return 4;
        }

        boolean isHttpsUrl = UrlUtils.isHttpsUrl(url);

        // A domain that is in both lists skips this branch and goes on to the proxy path.
        if (!infoProvider.isInProxyList(domain) && infoProvider.isInWhiteList(domain)) {
            LogUtils.d("QueenConfig", "find in white list: " + url);
            client.setDns(OkHttpQueenConfig.getDnsResolver());
            thisRequest.setIsQueenFlow(true);
            return 5;
        }

        if (client.proxy() != null) {
        }

        ArrayList<DnsData> iplist = getIpList(isHttpsUrl);

        // The same scheme flag picks the candidate IPs and proxy kind 1 for HTTPS, 0 otherwise.
        QueenProxy proxy = QueenConfig.getProxy(iplist, isHttpsUrl ? 1 : 0);

        LogUtils.d("QueenConfig", "getProxy: " + proxy + " [" + url + "]");

        // With no proxy, headers, client and queen flags are left untouched.
        if (proxy == null) {
            return 2;
        }

        String token = QueenConfig.getToken();

        // Only whether the token is empty is logged, never its value.
        LogUtils.d("QueenConfig", "getToken: " + (TextUtils.isEmpty(token) ? "<empty>" : "<hidden>") + " [" + url + "]");

        if (!TextUtils.isEmpty(token)) {
            client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.url, proxy.port)));
            String type = getQueenType(thisRequest.getType());
            Headers.Builder builder = thisRequest.headers().newBuilder();
            if (isHttpsUrl) {
                // HTTPS traffic carries the queen headers packed into Proxy-Authorization
                StringBuilder auth = new StringBuilder();
                auth.append("Q-GUID").append("|").append(AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_GUID)).append(",");
                auth.append("Q-UA2").append("|").append(AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA2_3)).append(",");
                auth.append("Q-Token").append("|").append(token).append(",");
                auth.append("Q-Type|").append(type);
                // With count 2 the value ends ",Q-Type|<type>,Q-Count|2"; with count 0 or less it
                // ends at the type.
                if (count > 0) {
                    auth.append(",Q-Count|").append(count);
                }
                builder.add("Proxy-Authorization", auth.toString());
            } else {
                builder.add("Q-GUID", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_GUID));
                builder.add("Q-UA2", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA2_3));
                builder.add("Q-Token", token);
                builder.add("Q-Type", type);
                if (count > 0) {
                    builder.add("Q-Count", "" + count);
                }
            }

            // The rebuilt header set replaces the request's headers, so the queen headers are
            // added to the existing ones.
            thisRequest.setHeaders(builder.build());

            thisRequest.setIsQueenFlow(true);
            thisRequest.setIsQueenRequest(true);

            return 0;
        }

        // Reached when a proxy exists but the token is empty; client and request stay unchanged.
        return 1;
    }

    /**
     * The first read skips the lock. The second null check inside the lock stops a thread that
     * waited from replacing an instance that another thread just created.
     */
    static QueenDnsResolver getDnsResolver() {
        if (dnsResolver != null) {
            return dnsResolver;
        }
        synchronized (QueenDnsResolver.class) {
            if (dnsResolver == null) {
                dnsResolver = new QueenDnsResolver();
            }
            return dnsResolver;
        }
    }

    static class QueenDnsResolver implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            // Throwing UnknownHostException keeps the failure within the exception type that
            // Dns.lookup declares.
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }

            List<InetAddress> addresses;

            DnsData dns = QueenConfig.getInfoProvider().getIPAddress(hostname);
            if (dns != null) {
                // The provider's IP string is parsed, and its raw bytes are rebound to the
                // requested hostname. The single returned address therefore carries the original
                // name without a system lookup of that name.
                InetAddress addr = InetAddress.getByName(dns.mIP);
                InetAddress address = InetAddress.getByAddress(hostname, addr.getAddress());

                LogUtils.d("QueenConfig", "DNS: " + hostname + " - " + address);

                addresses = new ArrayList<InetAddress>();
                addresses.add(address);
                return addresses;
            }

            try {
                // This is the system resolver fallback. A NullPointerException from it is
                // rewrapped as UnknownHostException, with the cause kept.
                addresses = Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException =
                        new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
            return addresses;
        }
    }

}
