package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * A plain view (dividers, custom-drawn rows) whose background is given as resource ids (see
 * QBSkinView).
 */
public class BottomShadowView extends View implements QBSkinView {

    protected ImageResIds mQBViewResourceManager;

    public BottomShadowView(Context context) {
        this(context, true);
    }

    public BottomShadowView(Context context, boolean isSecondaryHome) {
        super(context);
        mQBViewResourceManager = new ImageResIds(this, isSecondaryHome);
    }

    @Override
    public ImageResIds getQBViewResourceManager() {
        return mQBViewResourceManager;
    }
}
