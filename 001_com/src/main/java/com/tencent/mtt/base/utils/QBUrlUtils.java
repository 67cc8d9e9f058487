package com.tencent.mtt.base.utils;

import android.text.TextUtils;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.annotation.Extension;
import com.tencent.common.utils.UrlUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The browser's url rules: its own schemes (qb:// pages, xf:// home, mttbrowser:// wrapped links),
 * web and local urls, and url parameters.
 */
public class QBUrlUtils {
    /** The domain lists that decide how a url is treated (from the server's domain lists). */
    @Extension
    public interface IQBUrlUtilHelper {
        List<String> getX5ModeBlackList();

        List<String> getImportantDomainList();

        List<String> getHighPriorityDomainList();
    }

    public static final String QB_SCHEME = "qb://";
    public static final String HOME_SCHEME = "xf://";
    public static final String WRAP_PREFIX = "mttbrowser://url=";

    private static String lower(String url) {
        return url == null ? "" : url.trim().toLowerCase(Locale.US);
    }

    private static IQBUrlUtilHelper helper() {
        return AppManifest.getInstance().queryExtension(IQBUrlUtilHelper.class, null);
    }

    private static boolean hostInList(String url, List<String> list) {
        String host = getHost(url);
        if (TextUtils.isEmpty(host) || list == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String d : list) {
            if (!TextUtils.isEmpty(d) && (host.equals(d) || host.endsWith("." + d))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQbUrl(String url) {
        return lower(url).startsWith(QB_SCHEME);
    }

    public static boolean isQBUrl(String url) {
        return isQbUrl(url);
    }

    public static boolean isQBSchemeUrl(String url) {
        String u = lower(url);
        return u.startsWith(QB_SCHEME) || u.startsWith(HOME_SCHEME);
    }

    /** A url that a page of the browser's own shows: its schemes, and the wrapped links its light page shows. */
    public static boolean isNativePageUrl(String url) {
        return isQBSchemeUrl(url) || isWrappedUrl(url);
    }

    public static boolean isNativeUrl(String url) {
        return isQBSchemeUrl(url);
    }

    public static boolean isAppStartUrl(String url) {
        return lower(url).startsWith("qb://app");
    }

    public static boolean isQrcodeScanUrl(String url) {
        return lower(url).startsWith("qb://qrcode");
    }

    public static boolean isFreshInstallHomePage(String url) {
        return lower(url).startsWith("xf://home") && lower(url).contains("fresh");
    }

    public static boolean isWebUrl(String url) {
        return UrlUtils.isWebUrl(url);
    }

    public static boolean isHttpOrHttpsUrl(String url) {
        String u = lower(url);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    public static boolean isFileUrl(String url) {
        return lower(url).startsWith("file://");
    }

    public static boolean isDataUrl(String url) {
        return lower(url).startsWith("data:");
    }

    public static boolean isLocalSchemeUrl(String url) {
        String u = lower(url);
        return u.startsWith("content://") || u.startsWith("file://") || u.startsWith("qb://");
    }

    public static boolean isInternalUrl(String url) {
        return isQBSchemeUrl(url) || isLocalSchemeUrl(url) || lower(url).startsWith("about:");
    }

    public static boolean isXunleiUrl(String url) {
        return lower(url).startsWith("thunder://");
    }

    public static boolean isForbiddenDownloadUrl(String url) {
        String u = lower(url);
        return u.startsWith("javascript:") || u.startsWith("data:") || u.startsWith("about:");
    }

    /** A url the browser opens itself: the web, its own schemes (mttbrowser:// too), files, ftp. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String u = lower(url);
        return isHttpOrHttpsUrl(u) || isQBSchemeUrl(u) || isMttBrowserUrl(u) || isFileUrl(u) || u.startsWith("ftp://");
    }

    public static boolean isKnownScheme(String url) {
        String u = lower(url);
        return isValidUrl(u) || u.startsWith("javascript:") || u.startsWith("about:")
                || u.startsWith("data:") || u.startsWith("content://") || isMttBrowserUrl(u);
    }

    public static boolean isTrustedScheme(String url) {
        String u = lower(url);
        return isHttpOrHttpsUrl(u) || isQBSchemeUrl(u);
    }

    public static boolean isSpecialUrl(String url) {
        String u = lower(url);
        return u.startsWith("about:") || u.startsWith("javascript:") || u.startsWith("data:");
    }

    public static boolean isPtLoginUrl(String url) {
        String host = getHost(url);
        return host != null && host.toLowerCase(Locale.US).startsWith("ptlogin");
    }

    /** A url whose host the server lists as important. */
    public static boolean isTrustedUrl(String url) {
        IQBUrlUtilHelper h = helper();
        return h != null && hostInList(url, h.getImportantDomainList());
    }

    /** A url that is safe without a check: the browser's own pages, local files and trusted hosts. */
    public static boolean isSafetyUrl(String url) {
        return isInternalUrl(url) || isTrustedUrl(url);
    }

    /** 2 when the host must use the system core (X5 black list), else 1. */
    public static int getUrlType(String url) {
        IQBUrlUtilHelper h = helper();
        return h != null && hostInList(url, h.getX5ModeBlackList()) ? 2 : 1;
    }

    /** The launch mode a url asks for in its "launchmode" parameter, or -1. */
    public static byte getUrlLaunchMode(String url) {
        String v = getUrlParamValue(url, "launchmode");
        try {
            return TextUtils.isEmpty(v) ? -1 : (byte) Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isMttBrowserUrl(String url) {
        return lower(url).startsWith("mttbrowser://");
    }

    public static boolean isWrappedUrl(String url) {
        return lower(url).startsWith(WRAP_PREFIX);
    }

    /** The link inside a mttbrowser://url=... link; other urls come back unchanged. */
    public static String unwrapUrl(String url) {
        if (!isWrappedUrl(url)) {
            return url;
        }
        String inner = url.trim().substring(WRAP_PREFIX.length());
        int cut = inner.indexOf(',');
        if (cut >= 0) {
            inner = inner.substring(0, cut);
        }
        return inner;
    }

    public static String extractUrl(String url) {
        return unwrapUrl(url);
    }

    public static String resolveMttBrowserUrl(String url) {
        return isMttBrowserUrl(url) ? unwrapUrl(url) : url;
    }

    public static boolean canHandleUrl(String url) {
        return isMttBrowserUrl(url);
    }

    public static String getRealUrl(String url) {
        return unwrapUrl(url);
    }

    /** The qb:// url that a url stands for (itself or the link it wraps), or null. */
    public static String getQbUrl(String url) {
        String u = unwrapUrl(url);
        return isQbUrl(u) ? u.trim() : null;
    }

    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.length() > 0 && !u.contains("://") && !u.contains(":")) {
            u = "http://" + u;
        }
        return u;
    }

    public static String resolveUrl(String url) {
        return url == null ? null : UrlUtils.prepareUrl(url);
    }

    /** The url kept in the input history: web urls without their anchor; none for internal pages. */
    public static String getHistoryUrl(String url) {
        if (TextUtils.isEmpty(url) || isInternalUrl(url)) {
            return null;
        }
        return UrlUtils.stripAnhcor(url);
    }

    /** The url as reported in stats: without its query and anchor. */
    public static String getStatUrl(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        int a = url.indexOf('#');
        int cut = q >= 0 ? (a >= 0 ? Math.min(q, a) : q) : a;
        return cut >= 0 ? url.substring(0, cut) : url;
    }

    /** "http://" + host:port for a server list entry of host:port. */
    public static String toServerUrl(String server) {
        if (TextUtils.isEmpty(server)) {
            throw new IllegalArgumentException("empty server");
        }
        String s = server.trim();
        return s.contains("://") ? s : "http://" + s;
    }

    public static String getHost(String url) {
        return UrlUtils.getHost(url);
    }

    public static String getDomain(String url) {
        return getDomainKey(getHost(url));
    }

    /** The last two labels of a host ("news.qq.com" gives "qq.com"). */
    public static String getDomainKey(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String h = host.toLowerCase(Locale.US);
        int last = h.lastIndexOf('.');
        if (last <= 0) {
            return h;
        }
        int prev = h.lastIndexOf('.', last - 1);
        return prev < 0 ? h : h.substring(prev + 1);
    }

    /** The scheme and host of a qb:// url ("qb://ext/rn?x" gives "qb://ext"). */
    public static String getQbUrlDomain(String url) {
        if (!isQBSchemeUrl(url)) {
            return null;
        }
        String u = url.trim();
        int start = u.indexOf("://") + 3;
        int end = start;
        while (end < u.length() && "/?#".indexOf(u.charAt(end)) < 0) {
            end++;
        }
        return u.substring(0, end);
    }

    public static Map<String, String> getUrlParams(String url) {
        HashMap<String, String> map = UrlUtils.getUrlParam(url);
        return map != null ? map : new HashMap<String, String>();
    }

    public static Map<String, String> parseUrlParams(String url) {
        return getUrlParams(url);
    }

    public static String getUrlParamValue(String url, String key) {
        return UrlUtils.getUrlParamValue(url, key);
    }

    /** The decoded value of a url parameter, or null. */
    public static String getUrlParamString(String url, String key) {
        String v = getUrlParamValue(url, key);
        if (v == null) {
            return null;
        }
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    /** A url parameter, "" when missing. */
    public static String getParam(String url, String key) {
        String v = getUrlParamValue(url, key);
        return v != null ? v : "";
    }
}
