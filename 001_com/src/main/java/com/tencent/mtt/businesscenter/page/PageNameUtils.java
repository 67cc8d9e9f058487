package com.tencent.mtt.businesscenter.page;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Names pages for statistics: a native page ("qb://setting/font") by its scheme, host and first
 * path segment ("qb_setting_font"), a web page by its host; the key and URL drop the query.
 */
public class PageNameUtils {
    public static String getPageName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return url;
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return host.toLowerCase();
        }
        StringBuilder name = new StringBuilder(scheme.toLowerCase()).append('_').append(host.toLowerCase());
        if (!uri.getPathSegments().isEmpty()) {
            name.append('_').append(uri.getPathSegments().get(0).toLowerCase());
        }
        return name.toString();
    }

    /** The page's URL without query and fragment. */
    public static String getPageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return url.substring(0, end);
    }

    public static String getPageKey(String url) {
        return getPageName(url);
    }
}
