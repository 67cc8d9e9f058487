package com.tencent.mtt.base.functionwindow.titlebar;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * The touch area of a title bar's back button, holding its icon.
 */
public class BackContainer extends QBLinearLayout {
    public BackContainer(Context context, boolean isSecondaryHome) {
        super(context, isSecondaryHome);
    }
}
