package com.tencent.mtt.browser.window;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a browser window draws in: its page frames are stacked children filling it.
 */
public class WindowView extends FrameLayout {
    public WindowView(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
