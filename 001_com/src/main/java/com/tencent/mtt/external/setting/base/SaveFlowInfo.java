package com.tencent.mtt.external.setting.base;

import java.util.Locale;

/**
 * Data saved by the compression proxy, ready for display: the saved bytes as a number and a unit,
 * how many loads were compressed, and a level from 0 (under 1 MB) to 3 (100 MB and more).
 */
public class SaveFlowInfo {
    public long count;
    public long size;
    public int level;
    public String sizeText;
    public String unit;

    /** data[0] is the bytes saved, data[1] the number of compressed loads; null counts as nothing. */
    public static SaveFlowInfo create(long[] data) {
        SaveFlowInfo info = new SaveFlowInfo();
        info.size = data != null && data.length > 0 ? Math.max(0, data[0]) : 0;
        info.count = data != null && data.length > 1 ? Math.max(0, data[1]) : 0;
        double value = info.size / 1024.0;
        info.unit = "KB";
        if (value >= 1024) {
            value /= 1024;
            info.unit = "MB";
            if (value >= 1024) {
                value /= 1024;
                info.unit = "GB";
            }
        }
        info.sizeText = value >= 100 || value == Math.floor(value)
                ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
        long mb = info.size >> 20;
        info.level = mb < 1 ? 0 : (mb < 10 ? 1 : (mb < 100 ? 2 : 3));
        return info;
    }
}
