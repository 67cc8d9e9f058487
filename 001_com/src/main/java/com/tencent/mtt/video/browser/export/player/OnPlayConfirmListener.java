package com.tencent.mtt.video.browser.export.player;

/**
 * Told what the user chose in a play confirmation (mobile data, resume) dialog.
 */
public interface OnPlayConfirmListener {
    void onPlayConfirmed(int index);

    void onPlayCanceled();

    void onContinuePlay(int index);

    void onContinuePlayCanceled();
}
