package okhttp3.internal;

import okhttp3.HttpUrl;

/** Stand-in for the network library's fork: helpers. */
public final class Util {
    /** The Host header for the URL; the port is left out when it is the scheme's default (unless includeDefaultPort). */
    public static String hostHeader(HttpUrl url, boolean includeDefaultPort) {
        String host = url.host().contains(":") ? "[" + url.host() + "]" : url.host();
        boolean defaultPort = url.port() == ("https".equals(url.scheme()) ? 443 : 80);
        return includeDefaultPort || !defaultPort ? host + ":" + url.port() : host;
    }
}
