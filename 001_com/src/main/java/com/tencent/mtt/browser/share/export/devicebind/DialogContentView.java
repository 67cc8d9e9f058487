package com.tencent.mtt.browser.share.export.devicebind;

import android.content.Context;
import android.widget.FrameLayout;

/** The content area of a fast-send dialog. */
public class DialogContentView extends FrameLayout {
    public DialogContentView(Context context) {
        super(context);
    }
}
