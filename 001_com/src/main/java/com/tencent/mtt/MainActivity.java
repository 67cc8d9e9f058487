/*
 * Main browser activity that forwards nearly every lifecycle, input and configuration callback to
 * the shared AppWindowController.instance and holds the BrowserFragment attached through
 * setBrowserFragment. For input and result callbacks, a true return from the controller means the
 * event was consumed and the default handling is skipped. onCreate also runs app initialization
 * and records the login time and whether the launch carried a data URI.
 */
package com.tencent.mtt;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.BrowserFragment;
import com.tencent.mtt.browser.window.BaseFragment;
import com.tencent.mtt.debug.BootLogger;
import com.tencent.mtt.init.AppInitializer;
import com.tencent.mtt.settings.PublicSettingManager2;

public class MainActivity extends QbActivityBase {

    public static final String TAG = "MainActivity";

    /**
     * Set only through setBrowserFragment and used directly by onCloseAllFragment.
     */
    private BrowserFragment browserFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Boot timing: the "startMainActivity" span ends and the onCreate span begins here; the
        // onCreate span ends after the controller's post hook.
        BootLogger.reportBootStart("MainActivity.onCreate");
        BootLogger.reportBootEnd("startMainActivity");
        ActivityUtils.checkIntent(getIntent());
        // The controller's pre and post hooks bracket super.onCreate, so moving either across the
        // super call changes the state the controller sees.
        AppWindowController.instance.onMainActivityCreatePre(this);
        super.onCreate(savedInstanceState);
        AppWindowController.instance.onMainActivityCreateAft(this);
        BootLogger.reportBootEnd("MainActivity.onCreate");
        AppInitializer.initialize();

        PublicSettingManager2.getInstance().setLong("LOGIN_TIME",System.currentTimeMillis());

        // Launch type 1 is recorded when the intent has no data string and 2 when it carries one.
        if (TextUtils.isEmpty(getIntent().getDataString())) {
            PublicSettingManager2.getInstance().setInt("key_xiafan_launch_type", 1);
        } else {
            PublicSettingManager2.getInstance().setInt("key_xiafan_launch_type", 2);
        }
    }

    @Override
    public UiType getUIType() {
        return UiType.MAIN;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppWindowController.instance.onMainActivityResume(this);
    }

    @Override
    public BaseFragment getCurFragment() {

        // Falls back to the browser fragment of the activity that ActivityHandler reports as
        // current, or null when there is none.
        BaseFragment ret = super.getCurFragment();
        if (ret == null) {
            ret = ActivityHandler.getInstance().getCurrentActivity() == null ? null : ActivityHandler.getInstance()
                    .getCurrentActivity().getBrowserFragment();
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ActivityUtils.checkIntent(intent);
        super.onNewIntent(intent);
        AppWindowController.instance.onMainActivityNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppWindowController.instance.onMainActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppWindowController.instance.onMainActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppWindowController.instance.onMainActivityDestroy(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true without calling super when the controller consumes the event; the key
        // handlers below use the same pattern.
        return AppWindowController.instance.onMainActivityDispathcTouchEvent(this, ev) ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The controller receives none of the result arguments; super runs only when it returns
        // false.
        if (!AppWindowController.instance.onMainActivityResult(this)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return AppWindowController.instance.onMainActivitySearchRequested(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppWindowController.instance.onMainActivityWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppWindowController.instance.onMainActivityConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppWindowController.instance.onMainActivityRestart(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return AppWindowController.instance.onMainActivityKeyDown(this, keyCode, event) ? true : super.onKeyDown(keyCode,
                event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return AppWindowController.instance.onMainActivityKeyUp(this, keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!AppWindowController.instance.onMainActivityBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return AppWindowController.instance.onMainActivityKeyEvent(this, event) ? true : super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean shouldTintSystemBarColor() {
        return AppWindowController.instance.onMainActivityShouldSystembarColor(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The default behavior is fully replaced: super.setContentView is never called, so the
        // controller decides what gets installed.
        AppWindowController.instance.onMainActivitySetContentView(this, layoutResID);
    }

    @Override
    public BrowserFragment getBrowserFragment() {
        return browserFragment;
    }

    @Override
    public void setBrowserFragment(BrowserFragment browser) {
        browserFragment = browser;
    }

    @Override
    public boolean isMainActivity() {
        return true;
    }

    @Override
    public void onCloseAllFragment() {
        // Shows the browser fragment, then pops every back-stack entry above the one named
        // "browserwindow" (flag 0 keeps that entry). onCloseAll(false) runs only when the pop
        // removed something.
        showFragment(browserFragment);
        boolean flg = getFragmentManager().popBackStackImmediate(String.valueOf("browserwindow"), 0);
        if (flg) {
            browserFragment.onCloseAll(false);
        }
    }
}
