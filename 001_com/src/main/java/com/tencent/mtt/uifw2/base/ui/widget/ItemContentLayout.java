package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row of slots (1 left, 2 middle, 4 right); see SlotLayout.
 */
public class ItemContentLayout extends SlotLayout {

    public ItemContentLayout(Context context) {
        super(context);
    }

    public void addItemView(View view, ViewGroup.LayoutParams params, int slot) {
        addSlotView(view, params, slot);
    }
}
