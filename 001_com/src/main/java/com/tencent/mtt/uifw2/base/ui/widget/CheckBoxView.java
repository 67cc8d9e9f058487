package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The check box of setting rows.
 */
public class CheckBoxView extends CheckBox {

    public CheckBoxView(Context context) {
        super(context);
    }
}
