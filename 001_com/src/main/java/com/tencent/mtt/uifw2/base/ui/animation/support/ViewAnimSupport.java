package com.tencent.mtt.uifw2.base.ui.animation.support;

import android.view.View;

/**
 * Readies views for property animation.
 */
public class ViewAnimSupport {

    /**
     * Views animate their own properties on this platform level, so a view needs nothing done
     * before its first animation.
     */
    public static void prepare(View view) {
    }
}
