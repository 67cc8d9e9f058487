package com.tencent.mtt.base.functionwindow.titlebar;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * A title bar's title, on one line.
 */
public class TitleTextView extends QBTextView {
    public TitleTextView(Context context) {
        super(context);
        setSingleLine(true);
    }
}
