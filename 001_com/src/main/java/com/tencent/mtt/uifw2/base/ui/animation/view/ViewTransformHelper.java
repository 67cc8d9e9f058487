package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * Applies a look to a view.
 */
public class ViewTransformHelper {

    /** Dims view to alpha (0..255). */
    public static void applyTransform(View view, float alpha) {
        view.setAlpha(alpha / 255f);
    }
}
