package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Property animation of a view.
 */
public class ViewAnimator {

    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }
}
