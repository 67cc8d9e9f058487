package com.tencent.mtt;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWindowManager;

/**
 * Root view of the browser screen: holds the browser window, with splash and other views
 * stacked over it. Its size is the viewport the window's pages are measured to.
 */
public class BrowserRootView extends FrameLayout {
    private int viewportWidth = -1;
    private int viewportHeight = -1;

    public BrowserRootView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The viewport is set before the window measures its pages.
        if ((width != viewportWidth || height != viewportHeight) && BrowserWindowManager.hasInstances()) {
            viewportWidth = width;
            viewportHeight = height;
            BrowserWindowManager.getInstance().setViewport(width, height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
