/*
 * Counts consecutive upward over-scrolls at the top of an X5 scroll view. On the second such
 * over-scroll, it reports a limit to the callback instead of passing the event on. Any downward
 * over-scroll resets the count, and setCallback must be called before scrolling begins.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;

public class FeedsVideoOverScrollListener implements IX5ScrollListener {

    private int overScrollCount = 0;
    private OverScrollCallback callback;

    public void setCallback(OverScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onOverScroll(int deltaXData, int deltaYData, final int scrollX, final int scrollY,
                                final int scrollRangeX, final int scrollRangeY, final int maxOverScrollX,
                                final int maxOverScrolly, final boolean isTouchEvent) {
        // A negative deltaY is an upward pull. It counts only when scrollY is 0; an upward pull
        // elsewhere leaves the count unchanged.
        boolean isOverScrollUp = deltaYData < 0;
        if (isOverScrollUp) {
            if (scrollY == 0) {
                overScrollCount += 1;
            }
        } else {
            overScrollCount = 0;
        }

        final boolean result;

        // Matches only a count of exactly 2. A third pull at the top makes the count 3 and goes
        // back to normal handling until a downward over-scroll resets it.
        if (overScrollCount == 2) {
            result = false;

            callback.onScrollLimitReached();
        } else {
            result = callback.handleOverScroll(deltaXData, deltaYData, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrolly, isTouchEvent);
        }
        return result;
    }

    public interface OverScrollCallback {
        void onScrollLimitReached();

        boolean handleOverScroll(int deltaXData, int deltaYData, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrolly,
                                 boolean isTouchEvent);
    }
}
