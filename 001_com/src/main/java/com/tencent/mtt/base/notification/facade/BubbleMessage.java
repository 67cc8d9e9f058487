package com.tencent.mtt.base.notification.facade;

/** A short bubble message shown over the page. */
public class BubbleMessage {
    public String title;
    public String content;
    public long duration = 3000L;
    public boolean showCloseButton = false;
}
