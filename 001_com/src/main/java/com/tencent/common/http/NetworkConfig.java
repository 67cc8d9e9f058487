/*
 * Installs two global hooks when init is called: a requester factory that hands out OkHttp-based
 * requesters according to the request type and the configured network mode, and a tunnel request
 * factory for OkHttp's RealConnection. The network mode is read once from an AppManifest extension
 * and captured by the factory, so later config changes take effect only through another init. The
 * tunnel factory calls isQueenProxyEnable on every tunnel request, so network and provider state
 * is checked at connect time.
 */
package com.tencent.common.http;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;

public class NetworkConfig {
    public static final String TAG = "NetworkConfig";


    public interface INetworkConfig {

        int getNetworkConfig();
        boolean isReplaceURLHandlerEnable();
    }

    public static void init() {
        INetworkConfig networkConfig = AppManifest.getInstance().queryExtension(INetworkConfig.class, null);
        // A missing extension means mode 1, which enables OkHttp for type 0 only.
        final int networkMode = (networkConfig != null) ? networkConfig.getNetworkConfig() : 1;
        RequesterFactory.setRequesterFactory(new RequesterFactory.IRequesterFactory() {
            @Override
            public Requester getRequester(int type) {

                // OkHttp is used for request type 0 with mode 1 or 2, and for request type 2 with mode 2
                boolean supportOkhttp = (type == 0 && (networkMode == 1 || networkMode == 2))
                        || (type == 2 && networkMode == 2);
                // For example, with mode 1, type 0 gets an OkHttp requester and type 2 gets null.
                // With mode 2, both types get one. Any other combination returns null.
                if(supportOkhttp) {

                    // When a cookie manager factory is registered, a cookie-aware requester wired
                    // to its manager is returned in place of the plain one.
                    if(RequesterFactory.getICookieManagerFactory() != null) {
                        Requester requester = new OkHttpCookieRequester();
                        requester.setCookieManager(RequesterFactory.getICookieManagerFactory().getCookieManager());
                        return requester;
                    }

                    return new OkHttpRequester();
                }
                return null;
            }

            @Override
            public Requester getRequesterBase(int type) {
                // Uses the same type and mode rule as getRequester, but always gives a plain
                // OkHttpRequester with no cookie manager attached.
                boolean supportOkhttp = (type == 0 && (networkMode == 1 || networkMode == 2))
                        || (type == 2 && networkMode == 2);

                if (supportOkhttp) {

                    return new OkHttpRequester();
                }

                return null;

            }
        });
        RealConnection.setTunnelRequestFactory(new RealConnection.TunnelRequestFactory() {
            @Override
            public Request createTunnelRequest(HttpUrl url, Request request) {
                // Returning null supplies no custom tunnel request for this connection.
                if (!isQueenProxyEnable()) {
                    return null;
                }
                LogUtils.d(TAG, "createTunnelRequest: " + url);
                Request.Builder headersBuilder = new Request.Builder().url(url)
                        .header("Host", Util.hostHeader(url, true))
                        .header("Proxy-Connection", "Keep-Alive");
                // Only User-Agent and Proxy-Authorization are copied from the original request, so
                // none of its other headers are put on the tunnel request.
                String ua = request.header("User-Agent");
                if (ua != null) {
                    headersBuilder.header("User-Agent", ua);
                }
                String auth = request.header("Proxy-Authorization");
                if (auth != null) {
                    headersBuilder.header("Proxy-Authorization", auth);
                }
                Request connect = headersBuilder.build();
                connect.setIsQueenRequest(true);
                return connect;
            }
        });
    }

    public static boolean isQueenProxyEnable() {
        QueenConfig.IQueenInfoProvider provider = QueenConfig.getInfoProvider();
        Apn.ApnInfo apnInfo = Apn.getApnInfo(true);
        // True when the proxy switch is on. Otherwise it also needs a mobile, non-WAP access
        // point, the download proxy enabled and a Queen user. For example, on a non-mobile network
        // with the switch off, the result is false whatever the other flags say.
        return provider.isProxySwitchEnable() || (apnInfo.isMobileNetwork()
                && !apnInfo.isWapPoint()
                && provider.isDownProxyEnable()
                && provider.isQueenUser());
    }
}
