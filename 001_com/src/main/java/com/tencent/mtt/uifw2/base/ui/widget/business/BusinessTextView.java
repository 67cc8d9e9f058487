package com.tencent.mtt.uifw2.base.ui.widget.business;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * The text view of feed items; see QBTextView.
 */
public class BusinessTextView extends QBTextView {

    public BusinessTextView(Context context) {
        super(context);
    }
}
