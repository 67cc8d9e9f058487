package com.tencent.mtt.uifw2.base.ui.widget.business;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * A text view for text over several lines (used to measure wrapped text); see QBTextView.
 */
public class MultiLineTextView extends QBTextView {

    public MultiLineTextView(Context context) {
        super(context);
        setSingleLine(false);
    }
}
