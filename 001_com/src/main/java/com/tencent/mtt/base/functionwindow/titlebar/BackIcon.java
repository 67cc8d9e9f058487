package com.tencent.mtt.base.functionwindow.titlebar;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

/**
 * A title bar's back arrow.
 */
public class BackIcon extends QBImageView {
    public BackIcon(Context context) {
        super(context);
    }
}
