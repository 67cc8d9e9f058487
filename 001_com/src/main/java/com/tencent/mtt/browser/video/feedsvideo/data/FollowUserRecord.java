/*
 * Plain data holder for a followed user's tag, circle, name, icon, extra and count.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

public class FollowUserRecord {
    public String tagId = null;
    public String userName = null;
    public String userIcon = null;
    public String extra;
    public int count;
    public String circleId;
}
