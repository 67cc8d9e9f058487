package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's over-scroll listener. */
public interface IX5ScrollListener {
    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
