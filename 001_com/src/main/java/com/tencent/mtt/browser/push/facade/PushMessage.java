/*
 * Plain push message record. fromTipsMsg builds one from a TipsMsg with msgType 1, copying its id,
 * kind, texts, payload, flag byte, click and action fields and timestamp.
 */
package com.tencent.mtt.browser.push.facade;

import MTT.ClickEvent;
import MTT.TipsMsg;

/**
 *
 * <p>消息定义
 * </p>
 *
 */
public class PushMessage {
    public int msgId;
    public byte msgKind;
    public String title;
    public int msgType;//1 - TipsMsg
    public String subtitle;
    public String content;
    public byte[] payload;
    public byte[] extraData;
    public int payloadType;
    public byte flagByte;
    /**
     * versionA, versionB, expireTime and stateByte start at -1, and fromTipsMsg leaves them there.
     */
    public int versionA = -1;
    public int versionB = -1;

    public int msgFlags;

    public long expireTime = -1;

    public byte stateByte = -1;

    public int timestamp;
    public boolean isRead = false;
    public boolean isShown = false;
    public byte[] iconData;
    public int priority;
    public int showTime;
    public String url;
    /**
     * Only the listed fields are copied, so extraData, iconData, url, priority, showTime,
     * msgFlags, label and extra keep their defaults. Array fields share the same arrays as msg
     * rather than copies.
     */
    public static PushMessage fromTipsMsg(TipsMsg msg) {
        PushMessage m = new PushMessage();
        m.msgType = 1;
        m.msgId = msg.msgId;
        m.msgKind = msg.msgKind;
        m.title = msg.title;
        m.subtitle = msg.subtitle;
        m.content = msg.content;
        m.payload = msg.payload;
        m.payloadType = msg.payloadType;
        m.flagByte = msg.flagByte;

        m.clickEvent = msg.clickEvent;
        m.actionType = msg.actionType;
        m.actionParam = msg.actionParam;
        m.timestamp=msg.timestamp;
        return m;
    }

    public ClickEvent clickEvent;
    public byte actionType;
    public String actionParam;

    public String label;
    public String extra;

}
