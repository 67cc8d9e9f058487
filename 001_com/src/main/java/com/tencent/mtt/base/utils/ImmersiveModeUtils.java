/*
 * Hides the system navigation bar on an activity's decor view or on a given view, and reports
 * whether the call went through.
 */
package com.tencent.mtt.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

public class ImmersiveModeUtils {
    /**
     * Returns false if any step throws, for example when the activity or its window is null.
     */
    @TargetApi(14)
    public static boolean hideNavigationBar(Activity activity) {
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null view counts as success even though nothing is changed; only an exception from the
     * call returns false.
     */
    @TargetApi(14)
    public static boolean hideNavigationBar(View view) {
        if (view != null) {
            try {
                view.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
