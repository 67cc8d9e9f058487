/*
 * A callback that receives an offset and whether it comes from an animation.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

public interface OnOffsetListener {
    void onOffsetChanged(int offset, boolean isAnimating);
}
