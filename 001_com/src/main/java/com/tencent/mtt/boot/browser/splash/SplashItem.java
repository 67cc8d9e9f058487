package com.tencent.mtt.boot.browser.splash;

/**
 * A line of text drawn over a splash picture.
 */
public class SplashItem {
    public String text = null;
}
