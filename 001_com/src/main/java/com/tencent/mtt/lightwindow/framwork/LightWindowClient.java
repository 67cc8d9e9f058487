package com.tencent.mtt.lightwindow.framwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * What a LightBrowserWindow shows: it builds the content view and hears the activity's life
 * cycle. The kinds of window (ILightWindow, ILightWindowContent, ILightWindowPage) name their
 * steps onActivityStart... and build their view from the title bar the activity gives.
 */
public interface LightWindowClient {
    default View createView(LightWindowHost host, TitleBarBuilder titleBar, Bundle args) {
        return null;
    }

    default void onStart() {
        onActivityStart();
    }

    default void onResume() {
        onActivityResume();
    }

    default void onPause() {
        onActivityPause();
    }

    default void onStop() {
        onActivityStop();
    }

    default void onDestroy() {
        onActivityDestroy();
    }

    default void onNewIntent(Intent intent) {
    }

    default void onBackPressed() {
    }

    default void onFinish() {
    }

    default void onActivityStart() {
    }

    default void onActivityResume() {
    }

    default void onActivityPause() {
    }

    default void onActivityStop() {
    }

    default void onActivityDestroy() {
    }

    default void onActivityRestart() {
    }
}
