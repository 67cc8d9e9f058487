package com.tencent.mtt;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root view of the browser screen: holds the browser window, with splash and other views
 * stacked over it.
 */
public class BrowserRootView extends FrameLayout {
    public BrowserRootView(Context context) {
        super(context);
    }
}
