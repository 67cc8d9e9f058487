package com.tencent.mtt.base.functionwindow;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.window.BaseFragment;

/**
 * Activity showing one function window ("function/download", "function/setting"...), named by
 * the intent's "WindowID" extra. The activity is registered under the window's name, and it
 * finishes when its window does.
 */
public class MttFunctionActivity extends QbActivityBase {

    @Override
    public UiType getUIType() {
        return UiType.FUNCTION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String windowID = getIntent().getStringExtra("WindowID");
        ActivityHandler.getInstance().registerWithTag(this, windowID, false);
        AppWindowController.getInstance().openWindow(this, FunctionWindow.class, windowID, getIntent());
    }

    /** The window is told it shows once the activity's window has focus, as the main window is. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BaseFragment window = getCurFragment();
        if (window != null) {
            window.postWindowShow(hasFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment window = getCurFragment();
        return (window != null && window.onKeyPressed(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment window = getCurFragment();
        return (window != null && window.onKeyReleased(keyCode, event)) || super.onKeyUp(keyCode, event);
    }
}
