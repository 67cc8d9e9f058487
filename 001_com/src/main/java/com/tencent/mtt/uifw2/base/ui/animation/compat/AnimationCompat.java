package com.tencent.mtt.uifw2.base.ui.animation.compat;

import android.view.View;

/**
 * Animation calls across platform levels.
 */
public class AnimationCompat {

    /** Redraws view on the next animation frame. */
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
