package com.tencent.mtt.uifw2.base.ui.animation.util;

import android.view.View;

/**
 * Readies views for property animation.
 */
public class AnimationViewHelper {

    /**
     * Views animate their own properties on this platform level, so a view needs nothing done
     * before its first animation.
     */
    public static void prepare(View view) {
    }
}
