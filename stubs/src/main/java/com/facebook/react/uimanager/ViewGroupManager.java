package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the React Native engine's manager of views that hold React children.
 */
public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
    public void addView(T parent, View child, int index) {
        parent.addView(child, index);
    }

    public int getChildCount(T parent) {
        return parent.getChildCount();
    }

    public View getChildAt(T parent, int index) {
        return parent.getChildAt(index);
    }

    public void removeViewAt(T parent, int index) {
        parent.removeViewAt(index);
    }

    public boolean needsCustomLayoutForChildren() {
        return false;
    }
}
