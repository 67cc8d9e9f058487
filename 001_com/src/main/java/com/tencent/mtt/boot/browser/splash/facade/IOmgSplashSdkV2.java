package com.tencent.mtt.boot.browser.splash.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * The ad-splash SDK, loaded from its plugin dex when one is installed.
 */
public interface IOmgSplashSdkV2 {
    void configAd(Context context, int mode, String qq);

    void setClassLoader(ClassLoader classLoader);

    void setExecutor(ExecutorService executor);

    void start(Context context);

    void stop();

    void cookiePing(Activity activity, Intent intent);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);
}
