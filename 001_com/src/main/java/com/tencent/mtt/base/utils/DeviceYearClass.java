/*
 * Estimates a device year class from up to three hardware readings taken through ScreenUtils: CPU
 * core count, CPU maximum frequency and total memory. Each reading maps through fixed thresholds
 * to a year. Unreadable readings give -1 and are dropped. The median of the remaining years is
 * computed once and then cached.
 */
package com.tencent.mtt.base.utils;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceYearClass {


    /**
     * Null until first computed. It is volatile so the double-checked lock in getYearClass
     * publishes the value to other threads. A result of -1 is cached as well, so it is never
     * recomputed.
     */
    private volatile static Integer cachedYearClass;

    public static int getYearClass() {
        if (cachedYearClass == null) {
            synchronized (DeviceYearClass.class) {
                if (cachedYearClass == null) {
                    cachedYearClass = computeYearClass();
                }
            }
        }

        return cachedYearClass;
    }

    private static void addIfValid(ArrayList<Integer> array, int val) {
        if (val != -1) {
            array.add(val);
        }
    }

    private static int computeYearClass() {
        ArrayList<Integer> years = new ArrayList<Integer>();
        addIfValid(years, getCoreCountYear());
        addIfValid(years, getCpuFreqYear());
        addIfValid(years, getMemoryYear());

        int yearClass;

        // -1 when none of the three readings was usable.
        if (years.isEmpty()) {
            yearClass = -1;
        } else {
            Collections.sort(years);
            // An odd count takes the middle value. An even count takes the midpoint rounded down,
            // e.g. 2011 and 2014 give 2011 + 3 / 2 = 2012.
            if ((years.size() & 0x1) == 1) {
                yearClass = years.get(years.size() / 2);
            } else {
                int middlePosition = years.size() / 2 - 1;
                yearClass = years.get(middlePosition)
                        + (years.get(middlePosition + 1) - years.get(middlePosition)) / 2;
            }
        }

        return yearClass;
    }

    private static int getCoreCountYear() {
        int cores = ScreenUtils.getCpuCoreCount();

        // A core count below 1 means unreadable; otherwise more cores give a later year, e.g. 4
        // cores give 2012.
        if (cores < 1) {
            return -1;
        } else if (cores == 1) {
            return 2008;
        } else if (cores <= 3) {
            return 2011;
        } else {
            return 2012;
        }
    }

    private static int getCpuFreqYear() {
        long frequency = ScreenUtils.getCpuMaxFreqKHz();
        if (frequency == -1) {
            return -1;
        }
        if (frequency <= 528000) {
            return 2008;
        }
        if (frequency <= 620000) {
            return 2009;
        }
        if (frequency <= 1020000) {
            return 2010;
        }
        if (frequency <= 1220000) {
            return 2011;
        }
        if (frequency <= 1520000) {
            return 2012;
        }
        if (frequency <= 2020000) {
            return 2013;
        }
        return 2014;
    }

    private static int getMemoryYear() {
        long memoryBytes = ScreenUtils.getTotalMemory();
        // A non-positive value means unreadable. The thresholds are compared with getTotalMemory's
        // value as returned, with no unit conversion, so 1024 gives 2011.
        if (memoryBytes <= 0) {
            return -1;
        }
        if (memoryBytes <= 192L) {
            return 2008;
        }
        if (memoryBytes <= 290L) {
            return 2009;
        }
        if (memoryBytes <= 512L) {
            return 2010;
        }
        if (memoryBytes <= 1024L) {
            return 2011;
        }
        if (memoryBytes <= 1536L) {
            return 2012;
        }
        if (memoryBytes <= 2048L) {
            return 2013;
        }
        return 2014;
    }

}
