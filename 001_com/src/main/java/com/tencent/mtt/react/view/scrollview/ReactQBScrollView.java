package com.tencent.mtt.react.view.scrollview;

import android.content.Context;
import android.widget.ScrollView;

import com.facebook.react.views.IReactViewCreater;

/**
 * Vertical scroll view of React pages.
 */
public class ReactQBScrollView extends ScrollView {
    public ReactQBScrollView(Context context) {
        super(context);
    }

    /** Lets the engine create this view where a page shows a scroll view. */
    public static class Creater implements IReactViewCreater {
        @Override
        public Object create(Context context) {
            return new ReactQBScrollView(context);
        }
    }
}
