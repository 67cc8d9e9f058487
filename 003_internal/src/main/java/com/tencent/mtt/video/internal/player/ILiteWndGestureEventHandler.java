package com.tencent.mtt.video.internal.player;

/**
 * Moves and resizes the floating window as the user drags or pinches it.
 */
public interface ILiteWndGestureEventHandler {
    void changeLiteWndBegin();

    boolean moveLiteWnd(int distanceX, int distanceY, boolean slideInAnimate);

    void moveLiteWndEnd(boolean slideInAnimate, int xVelocity, int yVelocity);

    boolean revertLiteWndPostion(int newX, int newY);

    boolean revertLiteWndSize(int distance, int orientation);

    void revertLiteWndEnd();

    void zoomLiteWindow(int distance, int multiTouchOrientation);

    void zoomLiteWindowFinish();

    void restoreViewAfterChangeWnd();
}
