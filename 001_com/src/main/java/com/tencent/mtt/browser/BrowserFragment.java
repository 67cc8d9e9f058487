package com.tencent.mtt.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.browser.window.BaseFragment;

/**
 * The main activity's browser window ("browserwindow"): shows the root view built at boot and
 * hands the activity's lifecycle and input to its business controller.
 */
public class BrowserFragment extends BaseFragment {

    private BrowserFragmentController business;

    public void setBusinessFragment(BrowserFragmentController controller) {
        business = controller;
    }

    public BrowserFragmentController getBusinessFragment() {
        return business;
    }

    public void setContentView(View view) {
        setRootView(view);
    }

    public void setFragmentTag(String tag) {
        setWindowName(tag);
    }

    public int getWindowType() {
        return 0;
    }

    /**
     * Called once every window above this one was closed: the browser window is active again.
     */
    public void onCloseAll(boolean anim) {
        activate(anim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (business != null) {
            business.onCreate(getBaseActivity(), savedInstanceState);
        }
    }

    @Override
    public void onPrepare(Bundle params) {
        if (business != null) {
            business.onNewIntent(params);
        }
    }

    @Override
    public void onReset() {
        if (business != null) {
            business.onRestart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (business != null) {
            business.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (business != null) {
            business.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (business != null) {
            business.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (business != null) {
            business.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (business != null) {
            business.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (business != null) {
            business.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (business != null) {
            business.onLowMemory();
        }
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        return business != null && business.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyReleased(int keyCode, KeyEvent event) {
        return business != null && business.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return business != null && business.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchDispatch(MotionEvent ev) {
        return business != null && business.interceptTouch(ev);
    }

    /**
     * The browser window takes the back key itself (its controller consumes it: page history,
     * then the exit dialog), so the main activity tints the system bar for it.
     */
    @Override
    public boolean isBackIntercepted() {
        return business != null;
    }

    @Override
    public boolean onSearchRequested() {
        return business != null && business.onSearchRequested();
    }
}
