package com.tencent.mtt.external.circle.publisher;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * The title row of the publisher: the title field with, at its right end, how many characters are
 * left.
 */
public class TitleCounterView extends QBFrameLayout {
    public CirclePublisherTitleTextView titleText;
    public final QBTextView countTextView;

    public TitleCounterView(Context context) {
        super(context);
        countTextView = new QBTextView(context);
        countTextView.setTextColorNormalIds(R.color.text_hint);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(countTextView, lp);
    }
}
