package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog sheet across the bottom of the screen.
 */
public class QBBottomSheetDialog extends BaseDialog {

    private LinearLayout mContentLayout;

    public QBBottomSheetDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Adds view below the sheet's content so far. */
    public void addContent(View view) {
        if (mContentLayout == null) {
            mContentLayout = new LinearLayout(getContext());
            mContentLayout.setOrientation(LinearLayout.VERTICAL);
            setContentView(mContentLayout);
        }
        mContentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
