package com.tencent.mtt.base.utils;

/** The key a url is filed under: its registrable domain. */
public class UrlKeyUtils {
    public static String getDomainKey(String url) {
        return QBUrlUtils.getDomainKey(QBUrlUtils.getHost(url));
    }
}
