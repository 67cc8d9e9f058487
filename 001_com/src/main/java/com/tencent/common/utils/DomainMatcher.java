package com.tencent.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Matches hosts against a domain list: a host matches a domain when it is that domain or one of
 * its subdomains ("qq.com" matches "qq.com" and "m.qq.com"); a leading "*." or "." is ignored.
 */
public class DomainMatcher {
    private final List<String> mDomains = new ArrayList<String>();

    public synchronized void addDomains(List<String> domains) {
        if (domains == null) {
            return;
        }
        for (String domain : domains) {
            if (domain == null) {
                continue;
            }
            String d = domain.trim().toLowerCase(Locale.US);
            if (d.startsWith("*.")) {
                d = d.substring(2);
            } else if (d.startsWith(".")) {
                d = d.substring(1);
            }
            if (d.length() > 0) {
                mDomains.add(d);
            }
        }
    }

    public void addDomainList(List<String> domains) {
        addDomains(domains);
    }

    public synchronized boolean matches(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        for (String domain : mDomains) {
            if (h.equals(domain) || h.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    public boolean isContainsDomain(String host) {
        return matches(host);
    }
}
