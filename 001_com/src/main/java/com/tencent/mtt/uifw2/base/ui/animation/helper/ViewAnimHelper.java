package com.tencent.mtt.uifw2.base.ui.animation.helper;

import android.view.View;

/**
 * View property setters.
 */
public class ViewAnimHelper {

    /** 0 transparent .. 1 opaque. */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
