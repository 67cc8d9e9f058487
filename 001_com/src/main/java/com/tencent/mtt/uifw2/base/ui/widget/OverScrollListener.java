package com.tencent.mtt.uifw2.base.ui.widget;

/**
 * Receives the scroll position, the delta, the scroll range and the over-scroll limit on each
 * axis, plus whether a touch caused the over-scroll.
 */
public interface OverScrollListener {
    /**
     * Called when the scroller over-scrolls.
     *
     * @return whether the listener handled the over-scroll
     */
    boolean handleOverScroll(int scrollX, int scrollY, int deltaX, int deltaY,
                             int rangeX, int rangeY,
                             int maxOverScrollX, int maxOverScrollY,
                             boolean isTouchEvent);
}
