/*
 * Holds five public static boolean switches, each false until assigned, with no synchronization.
 */
package com.tencent.mtt.base.utils;

public class AppFlags {

    public static boolean flagOne = false;
    public static boolean flagTwo = false;
    public static boolean enabled = false;
    public static boolean isDebug = false;
    public static boolean checkInstallTime = false;

}
