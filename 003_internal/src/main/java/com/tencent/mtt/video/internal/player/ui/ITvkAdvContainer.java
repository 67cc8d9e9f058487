/*
 * Declares the calls a container takes to show or hide a given ad view.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.view.View;

public interface ITvkAdvContainer {
    void reqHideTvkAdv(View tvkAdView);

    void reqShowTvkAdv(View tvkAdView);
}
