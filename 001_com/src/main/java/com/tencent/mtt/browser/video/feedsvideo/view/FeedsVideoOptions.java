/*
 * Holds a title and an enabled flag that defaults to true.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

public class FeedsVideoOptions {
    public boolean enabled = true;
    public String title;
}
