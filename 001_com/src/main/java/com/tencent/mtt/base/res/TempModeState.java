package com.tencent.mtt.base.res;

/**
 * 1 while a temporary display mode is on (cleared at shutdown), else 0.
 */
public class TempModeState {

    public static int tempMode = 0;
}
