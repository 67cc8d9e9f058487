package com.tencent.mtt.uifw2.base.ui.animation.compat;

import android.view.View;

/**
 * View property setters.
 */
public class QBViewHelper {

    /** 0 transparent .. 1 opaque. */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
