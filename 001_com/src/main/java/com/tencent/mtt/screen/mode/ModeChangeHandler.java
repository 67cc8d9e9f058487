package com.tencent.mtt.screen.mode;

/**
 * A business page that relays itself when the screen mode changes.
 */
public interface ModeChangeHandler {
    void onScreenModeChanged(boolean orientationChanged);
}
