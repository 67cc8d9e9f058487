package com.tencent.mtt.video.internal.player.ui;

/**
 * What a surface holder asks of the player it renders for.
 */
public interface IVideoRenderViewHost {
    boolean isFullScreen();

    boolean isActive();

    boolean isLiteWndMode();

    boolean isPageMode();

    void refreshCtrl();

    String getWindowTokenString();
}
