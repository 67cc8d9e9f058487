package com.tencent.mtt.uifw2.base.ui.gfw.effect;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * A touch ripple in one colour over a view.
 */
public class RippleEffect {

    private final int mColor;

    public RippleEffect(int color) {
        mColor = color;
    }

    /**
     * Draws the ripple over view on touch: bounded to the view (or spreading beyond it when
     * unbounded), as its foreground when asForeground and the platform has one, else as its
     * background.
     */
    public void attachToView(View view, boolean unbounded, boolean asForeground) {
        Drawable mask = unbounded ? null : new ColorDrawable(0xffffffff);
        boolean foreground = asForeground && android.os.Build.VERSION.SDK_INT >= 23;
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(mColor),
                foreground ? null : view.getBackground(), mask);
        if (foreground) {
            view.setForeground(ripple);
        } else {
            view.setBackground(ripple);
        }
    }
}
