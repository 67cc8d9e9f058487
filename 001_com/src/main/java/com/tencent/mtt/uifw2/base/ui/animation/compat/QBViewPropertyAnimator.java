package com.tencent.mtt.uifw2.base.ui.animation.compat;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Property animation of a view.
 */
public class QBViewPropertyAnimator {

    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }
}
