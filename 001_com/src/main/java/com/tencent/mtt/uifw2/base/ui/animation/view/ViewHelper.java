package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * View property setters and state.
 */
public class ViewHelper {

    /** 0 transparent .. 1 opaque. */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** Whether view is on screen: attached and shown. */
    public static boolean isActive(View view) {
        return view != null && view.getWindowToken() != null && view.isShown();
    }
}
