package com.tencent.mtt.browser.push.facade;

/**
 * A bubble a push puts on an app's quick link (or its icon text, type 3), until expireTime
 * (-1 never).
 */
public class PushBubbleData {
    public int type;
    public int appId;
    public int msgId;
    public String text;
    public String description;
    public String detail;
    public int style;
    public int targetType;
    public String extra;
    public String extraInfo;
    public String statInfo;
    public long expireTime = -1;
    public String iconUrl;
    public String iconText;
    public String iconExtra;

    public boolean isExpired() {
        return expireTime != -1 && System.currentTimeMillis() > expireTime;
    }
}
