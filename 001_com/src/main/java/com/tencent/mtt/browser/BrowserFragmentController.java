package com.tencent.mtt.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mtt.ActivityBase;

/**
 * Business side of the browser window: the fragment hands it the activity's lifecycle, keys and
 * touches. The boolean input hooks return true when they consumed the event.
 */
public interface BrowserFragmentController {
    void onCreate(ActivityBase activity, Bundle bundle);

    void onRestart();

    void onNewIntent(Bundle bundle);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    boolean interceptTouch(MotionEvent event);

    boolean onSearchRequested();

    void onActivityResult(int requestCode, int result, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean dispatchKeyEvent(KeyEvent event);

    void onLowMemory();

    boolean isAvailable();

    void onBootFinished(boolean booting);

    boolean isPadLayout();

    int getOrientation();

    default boolean dispatchTouchEvent(MotionEvent event) {
        return interceptTouch(event);
    }
}
