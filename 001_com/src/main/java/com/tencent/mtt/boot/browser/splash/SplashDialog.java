/*
 * Full-screen dialog that hosts the splash. It sizes its window to the screen and ignores the back
 * key. It also keeps the latest window focus and passes each change to an optional listener.
 */
package com.tencent.mtt.boot.browser.splash;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.xiafan.R;

public class SplashDialog extends Dialog {
    boolean focused = false;
    WindowFocusListener focusListener = null;

    public SplashDialog(Context context) {
        super(context, R.style.FullscreenDialogTheme);
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        Window window = getWindow();
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // Explicit screen pixel sizes go into the attributes first, then setLayout(-1, -1) asks
        // for MATCH_PARENT in both directions.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        window.setLayout(-1, -1);
        int sdkVersion = ScreenUtils.getSdkVersion();
        // The window flag is applied only when the SDK version is at least 11.
        if (sdkVersion >= 11) {
            window.setFlags(0x1000000, 0x1000000);
        }
    }

    /**
     * Empty and without calling super, so pressing back neither cancels nor dismisses the dialog.
     */
    public void onBackPressed() {
    }

    public void setFocusListener(WindowFocusListener listener) {
        this.focusListener = listener;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.d("SplashDialog", "onWindowFocusChanged: " + hasFocus);
        // The flag is updated before the listener runs, so a listener that calls isFocused sees
        // the new value.
        focused = hasFocus;
        if (focusListener != null) {
            focusListener.onFocusChanged(hasFocus);
        }
    }

    public interface WindowFocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    public boolean isFocused() {
        return focused;
    }

}
