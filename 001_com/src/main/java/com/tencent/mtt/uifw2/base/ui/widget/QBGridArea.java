package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/**
 * One area of a grid menu; see QBGridLayout.
 */
public class QBGridArea extends QBGridLayout {

    public QBGridArea(Context context) {
        super(context);
    }
}
