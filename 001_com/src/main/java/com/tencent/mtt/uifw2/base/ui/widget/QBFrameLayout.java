package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background is given as resource ids (see QBSkinView).
 */
public class QBFrameLayout extends FrameLayout implements QBSkinView {

    protected ImageResIds mQBViewResourceManager;

    public QBFrameLayout(Context context) {
        this(context, true);
    }

    public QBFrameLayout(Context context, boolean isSecondaryHome) {
        super(context);
        mQBViewResourceManager = new ImageResIds(this, isSecondaryHome);
    }

    public QBFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mQBViewResourceManager = new ImageResIds(this, true);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }
}
