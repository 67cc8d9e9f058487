package com.tencent.mtt.base.resource;

/**
 * The display mode in force: 0 normal, 1 night.
 */
public class SkinMode {

    public static int current = 0;
}
