package com.tencent.mtt.video.browser.export.player;

/**
 * Shares the playing video through the host.
 */
public interface IPlayerShareController {
    void normalShare(String url);
}
