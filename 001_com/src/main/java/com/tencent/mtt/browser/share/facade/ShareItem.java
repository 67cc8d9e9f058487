package com.tencent.mtt.browser.share.facade;

/** Something a bound device sent here: a page (0), video (2), image (4) or file (5). */
public class ShareItem {
    public int type;
    public String deviceName;
    public String extra;
    public String title;
    public String url;
    public String videoUrl;
    public int videoPosition;
    public int videoDuration;
    public long fileSize;
    public String fileExt;
}
