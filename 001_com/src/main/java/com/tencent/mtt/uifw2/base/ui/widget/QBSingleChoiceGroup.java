package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Options in a column of which one is chosen: tapping an option selects it (a tick shows beside
 * it) and tells the listener its index.
 */
public class QBSingleChoiceGroup extends QBLinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int itemIndex);
    }

    private final OnItemSelectedListener mListener;
    private final List<QBCheckBox> mItems = new ArrayList<QBCheckBox>();

    public QBSingleChoiceGroup(Context context, OnItemSelectedListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mListener = listener;
    }

    public void addItem(String text) {
        final int index = mItems.size();
        QBCheckBox item = new QBCheckBox(getContext());
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        item.setText(text);
        item.textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(index);
                if (mListener != null) {
                    mListener.onItemSelected(index);
                }
            }
        });
        mItems.add(item);
        addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public QBCheckBox getItem(int index) {
        return mItems.get(index);
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setChecked(i == index);
        }
    }
}
