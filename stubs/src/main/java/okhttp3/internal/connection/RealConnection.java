package okhttp3.internal.connection;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in for the network library's fork: where proxy tunnels (CONNECT) get their request. */
public final class RealConnection {
    public interface TunnelRequestFactory {
        /** The CONNECT request for the target, or null for the default one. */
        Request createTunnelRequest(HttpUrl url, Request request);
    }

    private static TunnelRequestFactory sTunnelRequestFactory;

    public static void setTunnelRequestFactory(TunnelRequestFactory factory) {
        sTunnelRequestFactory = factory;
    }

    public static TunnelRequestFactory getTunnelRequestFactory() {
        return sTunnelRequestFactory;
    }
}
