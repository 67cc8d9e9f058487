package com.facebook.react.views.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the React Native engine's plain container view; its children are placed by the
 * engine's layout, not by onLayout.
 */
public class ReactViewGroup extends ViewGroup {
    public ReactViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
