package com.tencent.mtt.uifw2.base.ui.animation.util;

import android.view.View;

/**
 * Whether a view is in a window.
 */
public class ViewAttachUtils {

    public static boolean isAttached(View view) {
        return view != null && view.getWindowToken() != null;
    }
}
