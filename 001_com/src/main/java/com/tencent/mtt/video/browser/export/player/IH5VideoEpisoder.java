package com.tencent.mtt.video.browser.export.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

/**
 * The episodes of the video a player shows.
 */
public interface IH5VideoEpisoder {
    H5VideoEpisodeInfo getEpisodeInfo();
}
