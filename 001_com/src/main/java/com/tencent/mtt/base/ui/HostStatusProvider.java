package com.tencent.mtt.base.ui;

import android.graphics.Point;

import com.tencent.common.utils.QSize;
import com.tencent.mtt.browser.dialog.FrameworkDialog;

/**
 * What the UI engine asks the browser frame: where its window is, whether the status bar,
 * toolbar and input method show, and to show or drop a framework dialog.
 */
public interface HostStatusProvider {

    Point getWindowLocation();

    QSize getWindowSize();

    boolean shouldDrawStatusBar();

    boolean isToolbarVisible();

    boolean isInputMethodShowing();

    int getToolbarHeight();

    void showDialog(FrameworkDialog dialog);

    void dismissDialog(FrameworkDialog dialog);

    default boolean isStatusBarVisible() {
        return shouldDrawStatusBar();
    }

    /** Where the browser window sits on the screen. */
    default Point getWindowOffset() {
        return getWindowLocation();
    }
}
