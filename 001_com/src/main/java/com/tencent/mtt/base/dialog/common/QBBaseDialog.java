package com.tencent.mtt.base.dialog.common;

import android.content.Context;

import com.tencent.mtt.base.dialog.BaseDialog;

/**
 * A BaseDialog with a theme; a null context means the current activity.
 */
public class QBBaseDialog extends BaseDialog {

    public QBBaseDialog(Context context) {
        super(context);
    }

    public QBBaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
