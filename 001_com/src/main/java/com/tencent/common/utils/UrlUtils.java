package com.tencent.common.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * URL helpers. For the app's own URLs "scheme://host/action/para?query" (e.g. "qb://video/myvideo"),
 * getHost gives the host, getAction the first path segment and getPara the rest of the path.
 */
public class UrlUtils {

    private static boolean startsWithIgnoreCase(String url, String prefix) {
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean isHttpUrl(String url) {
        return startsWithIgnoreCase(url, "http://");
    }

    public static boolean isHttpsUrl(String url) {
        return startsWithIgnoreCase(url, "https://");
    }

    public static boolean isWebUrl(String url) {
        return isHttpUrl(url) || isHttpsUrl(url);
    }

    public static boolean isWsUrl(String url) {
        return startsWithIgnoreCase(url, "ws://");
    }

    public static boolean isWssUrl(String url) {
        return startsWithIgnoreCase(url, "wss://");
    }

    public static boolean isRtspUrl(String url) {
        return startsWithIgnoreCase(url, "rtsp://");
    }

    public static boolean isRtmpUrl(String url) {
        return startsWithIgnoreCase(url, "rtmp://");
    }

    public static boolean isMmsUrl(String url) {
        return startsWithIgnoreCase(url, "mms://");
    }

    public static boolean isJavascript(String url) {
        return startsWithIgnoreCase(url == null ? null : url.trim(), "javascript:");
    }

    public static boolean isDataBase64Url(String url) {
        return startsWithIgnoreCase(url, "data:") && url.indexOf(";base64,") > 0;
    }

    /** A jump inside the current page ("#name"). */
    public static boolean isAnchorUrl(String url) {
        return url != null && url.trim().startsWith("#");
    }

    /** A local copy (file: or content:), which needs no check against the server. */
    public static boolean isSecurityCacheUrl(String url) {
        return startsWithIgnoreCase(url, "file://") || startsWithIgnoreCase(url, "content://");
    }

    /** Schemes another app may not hand in to be opened: script and inline data. */
    public static boolean isDeprecatedSechema(String url) {
        String u = url == null ? null : url.trim();
        return startsWithIgnoreCase(u, "javascript:") || startsWithIgnoreCase(u, "vbscript:") || startsWithIgnoreCase(u, "data:");
    }

    /** "mttbrowser://url=http://x" gives "http://x"; other URLs are returned as they are. */
    public static String deleteCustomPrefix(String url) {
        String prefix = "mttbrowser://url=";
        return startsWithIgnoreCase(url, prefix) ? url.substring(prefix.length()) : url;
    }

    /** "http://x.com/a" gives "x.com/a" (also https); other URLs are returned as they are. */
    public static String deleteHttpPrefix(String url) {
        if (startsWithIgnoreCase(url, "http://")) {
            return url.substring(7);
        }
        return startsWithIgnoreCase(url, "https://") ? url.substring(8) : url;
    }

    /** The scheme with its "://" ("http://"), or null. */
    public static String getSchema(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("://");
        return index > 0 && hostEnd(url, 0) > index ? url.substring(0, index + 3) : null;
    }

    private static int hostStart(String url) {
        int index = url.indexOf("://");
        return index > 0 && hostEnd(url, 0) > index ? index + 3 : 0;
    }

    private static int hostEnd(String url, int start) {
        int end = url.length();
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        return end;
    }

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int start = hostStart(url);
        String host = url.substring(start, hostEnd(url, start));
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return host;
    }

    /** Everything after the host: "/path?query#anchor" (may be empty). */
    public static String getPathAndQuery(String url) {
        if (url == null) {
            return null;
        }
        int start = hostStart(url);
        return url.substring(hostEnd(url, start));
    }

    /** The path without its leading '/', query or anchor; null when the URL has none. */
    public static String getPath(String url) {
        String rest = getPathAndQuery(url);
        if (rest == null || !rest.startsWith("/")) {
            return null;
        }
        return stripQuery(rest.substring(1));
    }

    private static String stripQuery(String s) {
        int end = s.length();
        int q = s.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = s.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return s.substring(0, end);
    }

    /** The first path segment; "" when there is none. */
    public static String getAction(String url) {
        String path = getPath(url);
        if (path == null) {
            return "";
        }
        int slash = path.indexOf('/');
        return slash >= 0 ? path.substring(0, slash) : path;
    }

    /** The path after the first segment; "" when there is none. */
    public static String getPara(String url) {
        String path = getPath(url);
        if (path == null) {
            return "";
        }
        int slash = path.indexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : "";
    }

    /** scheme://host[:port] of the URL. */
    public static String stripPath(String url) {
        if (url == null) {
            return null;
        }
        int start = hostStart(url);
        return url.substring(0, hostEnd(url, start));
    }

    public static String stripAnhcor(String url) {
        if (url == null) {
            return null;
        }
        int h = url.indexOf('#');
        return h >= 0 ? url.substring(0, h) : url;
    }

    /** The query's name=value pairs, as written (not decoded). */
    public static HashMap<String, String> getUrlParam(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        String query = stripAnhcor(url.substring(q + 1));
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else {
                params.put(pair, "");
            }
        }
        return params;
    }

    public static String getUrlParamValue(String url, String key) {
        return getUrlParam(url).get(key);
    }

    /** Appends "a=1&b=2" to the query, before any anchor. */
    public static String addParamsToUrl(String url, String params) {
        if (url == null || TextUtils.isEmpty(params)) {
            return url;
        }
        String anchor = "";
        int h = url.indexOf('#');
        if (h >= 0) {
            anchor = url.substring(h);
            url = url.substring(0, h);
        }
        String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + sep + params + anchor;
    }

    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** JavaScript's escape(): ASCII letters, digits and @*_+-./ stay, others become %XX or %uXXXX. */
    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                sb.append('%').append(String.format(Locale.US, "%02X", (int) c));
            } else {
                sb.append("%u").append(String.format(Locale.US, "%04X", (int) c));
            }
        }
        return sb.toString();
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public static URL toURL(String url) throws MalformedURLException {
        return new URL(url);
    }

    /** The URL trimmed, with "http://" put in front when it has no scheme. */
    public static String prepareUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.length() > 0 && getSchema(u) == null) {
            u = "http://" + u;
        }
        return u;
    }

    /** The location resolved against the base URL (for redirects); the location when that fails. */
    public static String resolveBase(String base, String location) {
        try {
            return new URL(new URL(base), location).toString();
        } catch (MalformedURLException e) {
            return location;
        }
    }

    /** The address the URL's host resolves to, or null. */
    public static String getDomainIp(String url) {
        try {
            return InetAddress.getByName(getHost(url)).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
