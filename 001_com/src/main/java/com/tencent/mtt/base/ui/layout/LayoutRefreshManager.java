package com.tencent.mtt.base.ui.layout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays an activity's views out again (after the screen size or configuration changed).
 */
public class LayoutRefreshManager {

    private static final LayoutRefreshManager INSTANCE = new LayoutRefreshManager();

    public static LayoutRefreshManager getInstance() {
        return INSTANCE;
    }

    public void refresh(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        forceLayout(root);
        root.requestLayout();
        root.invalidate();
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forceLayout(group.getChildAt(i));
            }
        }
    }
}
