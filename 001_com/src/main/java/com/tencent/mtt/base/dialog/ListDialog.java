package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * A list of text items under an optional title; tapping one tells the listener its index and
 * closes the dialog.
 */
public class ListDialog extends AlertDialog2 {

    private ListDialogListener mListener;
    private int mCount;

    /** Shown over the window holding anchor. */
    public ListDialog(View anchor) {
        super(anchor.getContext(), null, null, null);
    }

    public ListDialog(Context context) {
        super(context, null, null, null);
    }

    public void addItem(String text) {
        final int index = mCount++;
        QBTextView item = new QBTextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setMinHeight(ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_button_height));
        item.setBackgroundNormalPressIds(0, 0, 0, R.color.ui_dialog_button_pressed);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(index);
                }
            }
        });
        addContent(item);
    }

    public void setOnItemClickListener(ListDialogListener listener) {
        mListener = listener;
    }
}
