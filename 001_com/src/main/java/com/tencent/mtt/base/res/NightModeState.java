package com.tencent.mtt.base.res;

/**
 * Night mode asked for by the launching intent: 0 not asked, 1 start in night mode, 2 start in
 * day mode.
 */
public class NightModeState {

    public static int startMode = 0;
}
