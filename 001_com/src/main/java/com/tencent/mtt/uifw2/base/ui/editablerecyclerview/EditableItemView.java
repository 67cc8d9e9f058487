package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * The row around an item's content view: in edit mode a check box shows before the content.
 * mContentView and content are the content view.
 */
public class EditableItemView extends QBLinearLayout implements com.tencent.mtt.uifw2.base.resource.ResourceView {

    public final View mContentView;
    public final View content;
    final CheckBox mCheckBox;

    public EditableItemView(Context context, View contentView) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mContentView = contentView;
        content = contentView;
        mCheckBox = new CheckBox(context);
        mCheckBox.setVisibility(View.GONE);
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);
        addView(mCheckBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (contentView != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            addView(contentView, new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    void setEditMode(boolean editMode) {
        mCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (!editMode) {
            mCheckBox.setChecked(false);
        }
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }
}
