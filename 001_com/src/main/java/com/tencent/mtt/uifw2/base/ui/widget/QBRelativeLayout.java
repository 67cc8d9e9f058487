package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background is given as resource ids (see QBSkinView).
 */
public class QBRelativeLayout extends RelativeLayout implements QBSkinView {

    protected ImageResIds mQBViewResourceManager;

    public QBRelativeLayout(Context context) {
        this(context, true);
    }

    public QBRelativeLayout(Context context, boolean isSecondaryHome) {
        super(context);
        mQBViewResourceManager = new ImageResIds(this, isSecondaryHome);
    }

    public QBRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QBRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mQBViewResourceManager = new ImageResIds(this, true);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }
}
