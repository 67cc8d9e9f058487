package com.tencent.tbs.common.baseinfo;

import android.net.Uri;

import java.util.ArrayList;

/** Stand-in for the web core SDK's domain-list lookup: is a URL's host on list `type`. */
public class DomainListDataProvider {
    private static final DomainListDataProvider instance = new DomainListDataProvider();

    public static DomainListDataProvider getInstance() {
        return instance;
    }

    /** A host matches an entry equal to it or to one of its parent domains. */
    public boolean isUrlInDomainList(int reqSrc, int type, String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        ArrayList<String> list = TbsDomainListDataProvider.getInstance(reqSrc).getDomainList(type);
        if (host == null || list == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String entry : list) {
            if (entry == null || entry.length() == 0) {
                continue;
            }
            String domain = entry.toLowerCase();
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
