package com.tencent.common.utils;

import java.util.Comparator;

/**
 * One Wi-Fi network seen in a scan: its name, its access point's address (BSSID) and signal level.
 */
public class WifiInfo {

    /** Strongest signal first. */
    public static class BySigalLevelComparator implements Comparator<WifiInfo> {
        @Override
        public int compare(WifiInfo a, WifiInfo b) {
            return b.level < a.level ? -1 : (b.level == a.level ? 0 : 1);
        }
    }

    public final String name;
    public final String bssid;
    public final int level;

    public WifiInfo(String name, String bssid, int level) {
        this.name = name;
        this.bssid = bssid;
        this.level = level;
    }

    /** The access point's address as a number (its hex digits), or 0 when it has none. */
    public long getSsid() {
        if (bssid == null) {
            return 0;
        }
        try {
            return Long.parseLong(bssid.replace(":", ""), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
