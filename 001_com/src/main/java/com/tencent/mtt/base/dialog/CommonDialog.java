package com.tencent.mtt.base.dialog;

import android.content.Context;

/**
 * The alert with title, message and buttons that pages show; DialogBuilder's dialogs are of this
 * kind.
 */
public class CommonDialog extends MttDialog {

    public CommonDialog(Context context, String title, String positive, int positiveStyle, String negative,
                        int negativeStyle, String neutral, int neutralStyle, boolean cancelable) {
        super(context, title, positive, positiveStyle, negative, negativeStyle, neutral, neutralStyle, cancelable);
    }

    public CommonDialog(Context context, String title, String positive, String negative) {
        super(context, title, positive, negative);
    }

    /** Shows the dialog with text as its message. */
    public void showText(String text) {
        setMessage(text);
        show();
    }
}
