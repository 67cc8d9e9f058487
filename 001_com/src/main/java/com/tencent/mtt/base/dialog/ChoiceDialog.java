package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Choices of which one is marked; tapping a choice tells the listener and closes the dialog.
 */
public class ChoiceDialog extends AlertDialog2 {

    private final RadioGroup mGroup;
    private OnChoiceListener mListener;

    public ChoiceDialog(Context context, String title, String[] items, int selectedIndex, String positive,
                        int positiveStyle, String negative, int negativeStyle, boolean cancelable) {
        super(context, title, positive, positiveStyle, negative, negativeStyle, null, 0, Style.WHITE_WITHOUT_HEADER,
                cancelable, (byte) 0, -1, null, false);
        mGroup = new RadioGroup(getContext());
        for (int i = 0; items != null && i < items.length; i++) {
            final int index = i;
            RadioButton button = new RadioButton(getContext());
            button.setText(items[i]);
            button.setId(View.generateViewId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onChoice(index);
                    }
                }
            });
            mGroup.addView(button);
            if (i == selectedIndex) {
                mGroup.check(button.getId());
            }
        }
        addContent(mGroup);
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        mListener = listener;
    }

    /** Draws choice index in color (a colour value). */
    public void setItemTextColor(int index, int color) {
        if (index >= 0 && index < mGroup.getChildCount()) {
            ((RadioButton) mGroup.getChildAt(index)).setTextColor(color);
        }
    }
}
