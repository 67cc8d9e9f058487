package com.tencent.mtt.react.view.listview;

import android.content.Context;

import com.facebook.react.views.IReactViewCreater;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

/**
 * One item of a React page's list, holding the views React puts in it.
 */
public class ReactQBListItemView extends QBFrameLayout {
    public ReactQBListItemView(Context context) {
        super(context);
    }

    /** Lets the engine create this view for each list item. */
    public static class Creater implements IReactViewCreater {
        @Override
        public Object create(Context context) {
            return new ReactQBListItemView(context);
        }
    }
}
