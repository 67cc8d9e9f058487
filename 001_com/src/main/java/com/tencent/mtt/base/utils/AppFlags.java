package com.tencent.mtt.base.utils;

public class AppFlags {

    public static boolean flagOne = false;
    public static boolean flagTwo = false;

}
