package com.tencent.mtt.react.view.listview;

import android.content.Context;

import com.facebook.react.views.IReactViewCreater;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

/**
 * List view of React pages, built on the host's recycler view.
 */
public class ReactQBListView extends RecyclerView {
    public ReactQBListView(Context context) {
        super(context);
    }

    /** Lets the engine create this view where a page shows a list. */
    public static class Creater implements IReactViewCreater {
        @Override
        public Object create(Context context) {
            return new ReactQBListView(context);
        }
    }
}
