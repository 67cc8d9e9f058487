package com.tencent.mtt.uifw2.base.ui.widget;

/**
 * Scroll coordination between nested scrolling views.
 */
public class ScrollHelper {

    /** A nested view tells its scrolling parent whether it scrolls by itself. */
    public interface NestedScrollCallback {
        void enableVscroll(boolean enable);

        boolean verticalCanScroll(int dy);

        boolean horizontalCanScroll(int dx);
    }
}
