package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.xiafan.R;

/**
 * A row of slots, in slot order: 1 at the left, 2 in the middle taking the room left over, 4 at
 * the right. A view put into a slot takes its place in the row.
 */
public class SlotLayout extends QBLinearLayout {

    public static final int SLOT_LEFT = 1;
    public static final int SLOT_MIDDLE = 2;
    public static final int SLOT_RIGHT = 4;

    public SlotLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void addSlotView(View view, ViewGroup.LayoutParams params, int slot) {
        LinearLayout.LayoutParams lp = params instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) params : new LinearLayout.LayoutParams(params);
        if (slot == SLOT_MIDDLE) {
            lp.width = 0;
            lp.weight = 1;
        }
        view.setTag(R.id.ui_slot, slot);
        int index = 0;
        while (index < getChildCount() && slotOf(getChildAt(index)) <= slot) {
            index++;
        }
        addView(view, index, lp);
    }

    private static int slotOf(View child) {
        Object slot = child.getTag(R.id.ui_slot);
        return slot instanceof Integer ? (Integer) slot : 0;
    }
}
