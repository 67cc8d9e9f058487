/*
 * Plain holder for a circle header's id, title and optional circle details.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsCircleInfo;

public class CircleHeaderInfo {

    public String id = "";
    public String title = "";
    public AppFeedsCircleInfo circleInfo = null;

}
