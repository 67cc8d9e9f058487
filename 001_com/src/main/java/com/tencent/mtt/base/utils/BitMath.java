/*
 * Integer base-2 logarithms of a float, capped at 31 doublings, plus integer clamping.
 */
package com.tencent.mtt.base.utils;

/**
 * <util>
 * <summary>
 * 2 的幂次位计算与数值范围限制
 * </summary>
 */
public class BitMath {
    /**
     * Smallest i with 2^i >= value: 5 gives 3, 8 gives 3, and values up to 1 give 0.
     */
    public static int ceilLog2(float value) {
        int i = 0;
        while (i < 31) {
            if (1 << i >= value) {
                break;
            }

            i++;
        }
        return i;
    }

    /**
     * Largest i with 2^i <= value: 5 gives 2, 8 gives 3, and values below 1 give -1.
     */
    public static int floorLog2(float value) {
        int i = 0;
        while (i < 31) {
            if (1 << i > value) {
                break;
            }

            i++;
        }
        return i - 1;
    }

    public static int clampToRange(int value, int minValue, int maxValue) {
        int result = value;
        if (result > maxValue)
            result = maxValue;
        else if (result < minValue) {
            result = minValue;
        }
        return result;
    }

}
