package com.tencent.mtt.video.browser.export.player.ui;

/**
 * The host's hint that the floating window needs the "show above other apps" permission.
 */
public interface IAlertWndHinter {
    void showWithGuide();

    void showWithoutGuide();
}
