package com.tencent.mtt.browser.push.facade;

import MTT.ClickEvent;
import MTT.TipsMsg;

/** A tips push as the browser's notify service shows it in a page: texts, icon and click. */
public class TipsNotifyData {
    public int appId;
    public int msgId;
    public int tipsType;
    public String title;
    public String content;
    public String url;
    public byte[] iconData;
    public ClickEvent clickEvent;
    public int validSeconds;

    public static TipsNotifyData fromTipsMsg(TipsMsg msg) {
        TipsNotifyData data = new TipsNotifyData();
        if (msg != null) {
            data.tipsType = msg.tipsType;
            data.title = msg.title;
            data.content = msg.content;
            data.url = msg.url;
            data.iconData = msg.iconData;
            data.clickEvent = msg.clickEvent;
            data.validSeconds = msg.validSeconds;
        }
        return data;
    }
}
