/*
 * Callbacks that deliver a list of circles and a header to show.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import java.util.ArrayList;

public interface CircleUpdateListener {

    void updateCircles(ArrayList<ProfileHolder> circles);

    void showHeader(CircleHeaderInfo header);

}
