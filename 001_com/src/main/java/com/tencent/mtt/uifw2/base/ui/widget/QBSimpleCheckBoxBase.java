package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

/**
 * A check box drawn only by its state drawable (checked or not, enabled or not).
 */
public class QBSimpleCheckBoxBase extends CheckBox {

    public QBSimpleCheckBoxBase(Context context) {
        super(context);
    }

    public void setCheckDrawable(Drawable drawable) {
        setButtonDrawable(drawable);
    }
}
