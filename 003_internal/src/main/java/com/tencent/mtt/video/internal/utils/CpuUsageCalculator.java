package com.tencent.mtt.video.internal.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU usage between two readings of /proc: each call to getProcessCpuUsage(pid) takes a reading,
 * and the getters give the percentages between the last two readings.
 */
public class CpuUsageCalculator {
    private long mLastTotal = -1;
    private long mLastIdle;
    private long mLastProcess;
    private float mTotalUsage;
    private float mProcessUsage;

    public void getProcessCpuUsage(int pid) {
        long[] cpu = readCpuTimes();
        long process = readProcessTime(pid);
        if (cpu == null || process < 0) {
            return;
        }
        long total = cpu[0];
        long idle = cpu[1];
        if (mLastTotal >= 0 && total > mLastTotal) {
            long totalDelta = total - mLastTotal;
            mTotalUsage = 100f * (totalDelta - (idle - mLastIdle)) / totalDelta;
            mProcessUsage = 100f * (process - mLastProcess) / totalDelta;
        }
        mLastTotal = total;
        mLastIdle = idle;
        mLastProcess = process;
    }

    public float getTotalCupUsage() {
        return mTotalUsage;
    }

    public float getProcessCpuUsage() {
        return mProcessUsage;
    }

    /** Sum of all jiffies and the idle ones, from the first line of /proc/stat. */
    private static long[] readCpuTimes() {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return null;
        }
        String[] parts = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < parts.length; i++) {
            total += parseLong(parts[i]);
        }
        long idle = parts.length > 5 ? parseLong(parts[4]) + parseLong(parts[5]) : 0;
        return new long[] { total, idle };
    }

    /** User plus system jiffies of the process, from /proc/pid/stat. */
    private static long readProcessTime(int pid) {
        String line = readFirstLine("/proc/" + pid + "/stat");
        if (line == null) {
            return -1;
        }
        int end = line.lastIndexOf(')');
        String[] parts = line.substring(end + 2).split("\\s+");
        return parts.length > 12 ? parseLong(parts[11]) + parseLong(parts[12]) : -1;
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
