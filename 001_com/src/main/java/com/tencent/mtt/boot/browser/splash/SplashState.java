package com.tencent.mtt.boot.browser.splash;

import com.tencent.mtt.ContextHolder;
import com.tencent.xiafan.R;

/**
 * State of the ad splash on screen: what a click on it does (1 opens its URL) and the splash
 * shown. The ad SDK fills them in when it shows a splash.
 */
public class SplashState {
    public static class Splash {
        public String url = null;
    }

    public static int clickType = 0;
    public static Splash currentSplash = null;
    public static String secondsUnit = ContextHolder.getAppContext().getString(R.string.splash_seconds_unit);
}
