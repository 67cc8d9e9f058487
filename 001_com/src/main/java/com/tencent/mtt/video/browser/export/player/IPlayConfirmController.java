package com.tencent.mtt.video.browser.export.player;

/**
 * Shows the host's play confirmation dialogs (mobile data, resume) for a player.
 */
public interface IPlayConfirmController {
    boolean isShowing(int type);

    void showConfirmDlg(int type, String url);

    void dismiss();

    boolean isAlertDialogShowing();
}
