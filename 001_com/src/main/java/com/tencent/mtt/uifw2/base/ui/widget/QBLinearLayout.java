package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose background is given as resource ids (see QBSkinView).
 */
public class QBLinearLayout extends LinearLayout implements QBSkinView {

    protected ImageResIds mQBViewResourceManager;

    public QBLinearLayout(Context context) {
        this(context, true);
    }

    public QBLinearLayout(Context context, boolean isSecondaryHome) {
        super(context);
        mQBViewResourceManager = new ImageResIds(this, isSecondaryHome);
    }

    public QBLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QBLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mQBViewResourceManager = new ImageResIds(this, true);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }
}
