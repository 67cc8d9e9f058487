package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBGridLayout;

/**
 * The apps to share to, as icons with names in a grid of four; tapping one tells the listener
 * its index and closes the dialog.
 */
public class ShareAppDialog extends AlertDialog2 {

    private final QBGridLayout mGrid;
    private OnAppItemClickListener mListener;

    public ShareAppDialog(Context context) {
        super(context, null, null, null);
        mGrid = new QBGridLayout(getContext());
        mGrid.setColumnCount(4);
        mGrid.setCenterAlign(true);
        mGrid.setVerticalSpacing(ResourceUtils.dpToPx(12));
        addContent(mGrid);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    /** An app: icon drawn at width x height pixels, with its name below. */
    public void addItem(Drawable icon, String name, int width, int height) {
        final int index = mGrid.getChildCount();
        QBCheckBox item = new QBCheckBox(getContext(), QBCheckBox.STYLE_VERTICAL);
        item.setIcon(icon);
        item.setIconSize(width, height);
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(index);
                }
            }
        });
        mGrid.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemClickListener(OnAppItemClickListener listener) {
        mListener = listener;
    }
}
