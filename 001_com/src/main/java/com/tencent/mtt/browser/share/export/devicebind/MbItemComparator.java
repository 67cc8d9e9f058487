package com.tencent.mtt.browser.share.export.devicebind;

import java.util.Comparator;

import MTT.MbItem;

/** Orders bound devices by how often this device shared to them, then by name. */
public class MbItemComparator implements Comparator<MbItem> {
    @Override
    public int compare(MbItem a, MbItem b) {
        if (a.shareCount != b.shareCount) {
            return b.shareCount - a.shareCount;
        }
        String na = a.deviceName == null ? "" : a.deviceName;
        String nb = b.deviceName == null ? "" : b.deviceName;
        return na.compareTo(nb);
    }
}
