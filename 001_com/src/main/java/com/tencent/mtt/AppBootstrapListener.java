package com.tencent.mtt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Boot business hooks for the application, the splash activity and the main activity. The
 * boolean hooks return true when they consumed the call.
 */
public interface AppBootstrapListener {
    void onApplicationConstruct(Object app);

    void onApplicationCreate();

    void onApplicationTerminate();

    void onSpashActivityCreatePre(Activity activity);

    void onSpashActivityCreateAft(Activity activity);

    void onSpashActivityDestroy(Activity activity);

    void onSpashActivityPause(Activity activity);

    void onMainActivityCreatePre(QbActivityBase activity);

    void onMainActivityCreateAft(QbActivityBase activity);

    void onMainActivityResume(QbActivityBase activity);

    void onMainActivityNewIntent(QbActivityBase activity, Intent intent);

    void onMainActivityPause(QbActivityBase activity);

    void onMainActivityStop(QbActivityBase activity);

    void onMainActivityDestroy(QbActivityBase activity);

    boolean onMainActivityDispathcTouchEvent(QbActivityBase activity, MotionEvent ev);

    boolean onMainActivityResult(QbActivityBase activity);

    void onMainActivityWindowFocusChanged(QbActivityBase activity, boolean hasFocus);

    boolean onMainActivitySearchRequested(QbActivityBase activity);

    void onMainActivityConfigurationChanged(QbActivityBase activity, Configuration newConfig);

    void onMainActivityRestart(QbActivityBase activity);

    boolean onMainActivityKeyDown(QbActivityBase activity, int keyCode, KeyEvent event);

    boolean onMainActivityKeyUp(QbActivityBase activity, int keyCode, KeyEvent event);

    boolean onMainActivityBackPressed();

    boolean onMainActivityKeyEvent(QbActivityBase activity, KeyEvent event);

    boolean onMainActivityShouldSystembarColor(QbActivityBase activity);

    void onMainActivitySetContentView(QbActivityBase activity, int layoutResID);
}
