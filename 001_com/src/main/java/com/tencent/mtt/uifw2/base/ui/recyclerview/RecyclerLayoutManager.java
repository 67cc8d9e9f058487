package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;

/**
 * The list's linear layout manager under the name its callers use.
 */
public class RecyclerLayoutManager extends LinearLayoutManager {

    public RecyclerLayoutManager(Context context) {
        super(context);
    }

    public RecyclerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
