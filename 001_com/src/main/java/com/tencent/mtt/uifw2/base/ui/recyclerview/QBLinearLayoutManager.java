package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;

/**
 * The list's linear layout manager under the name its callers use.
 */
public class QBLinearLayoutManager extends LinearLayoutManager {

    public QBLinearLayoutManager(Context context) {
        super(context);
    }

    public QBLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
