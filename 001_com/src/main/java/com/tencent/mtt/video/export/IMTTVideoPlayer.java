package com.tencent.mtt.video.export;

import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;

/**
 * The player as the browser drives it.
 */
public interface IMTTVideoPlayer extends IH5VideoPlayer {
    void doExitPlay(boolean isAlive);

    void setExtraAbilityHolder(IVideoExtraAbilityControllerHolder holder);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void switchScreen(int mode);
}
