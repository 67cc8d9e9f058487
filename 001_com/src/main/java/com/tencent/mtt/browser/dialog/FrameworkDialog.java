package com.tencent.mtt.browser.dialog;

import android.app.Dialog;
import android.content.Context;

/** A dialog shown over the browser frame (menus and popups); the frame keeps the one showing. */
public class FrameworkDialog extends Dialog {
    public FrameworkDialog(Context context) {
        super(context);
    }

    public FrameworkDialog(Context context, int theme) {
        super(context, theme);
    }
}
