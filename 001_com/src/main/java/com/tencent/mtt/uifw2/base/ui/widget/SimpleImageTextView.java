package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/**
 * A single text label drawn like QBTextView; its image, if any, is set as a compound drawable.
 */
public class SimpleImageTextView extends QBTextView {

    public SimpleImageTextView(Context context) {
        super(context);
    }

    public SimpleImageTextView(Context context, boolean isSecondaryHome) {
        super(context, isSecondaryHome);
    }
}
