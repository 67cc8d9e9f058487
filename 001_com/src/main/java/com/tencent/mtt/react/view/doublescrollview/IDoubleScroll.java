package com.tencent.mtt.react.view.doublescrollview;

/**
 * A view taking part in double scrolling: its own scroll position and heights, moved by the outer
 * view once that reached its dead line.
 */
public interface IDoubleScroll {
    void notifyNestViewToFling(int velocityX, int velocityY);

    int getNestViewScrollY();

    void scrollNestViewTo(int x, int y);

    void scrollNestViewBy(int x, int y);

    int getLayoutHeight();

    int getRealHeight();
}
