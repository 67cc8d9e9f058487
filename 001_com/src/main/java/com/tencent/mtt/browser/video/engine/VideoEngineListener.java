package com.tencent.mtt.browser.video.engine;

/**
 * Told when a player changes its screen mode (group: the old mode, id: the new one).
 */
public interface VideoEngineListener {
    void onVideoEvent(int group, int id);
}
