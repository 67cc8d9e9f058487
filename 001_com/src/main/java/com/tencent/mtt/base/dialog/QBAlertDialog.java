package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.view.View;

/**
 * AlertDialog2 under the name its subclasses use.
 */
public class QBAlertDialog extends AlertDialog2 {

    public QBAlertDialog(Context context, String title, String positive, int positiveStyle, String negative,
                         int negativeStyle, String neutral, int neutralStyle, Style style, boolean cancelable,
                         byte contentType, int contentMaxHeight, View contentView, boolean fullWidth) {
        super(context, title, positive, positiveStyle, negative, negativeStyle, neutral, neutralStyle, style,
                cancelable, contentType, contentMaxHeight, contentView, fullWidth);
    }
}
