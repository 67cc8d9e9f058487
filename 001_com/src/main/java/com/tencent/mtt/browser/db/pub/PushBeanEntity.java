package com.tencent.mtt.browser.db.pub;

/** A row of the push_cache table. */
public class PushBeanEntity {
    public Long id;
    public String appid;
    public String url;
    public String extra;
    public String uid;
    public byte[] extraData;
    public Integer versionA;
    public Integer bubblebusname;
    public Long expireTime;
    public Byte messagePriority;
    public Integer msgId;
    public Boolean isRead;
    public Boolean isShown;

    public PushBeanEntity() {
    }

    public PushBeanEntity(Long id, String appid, String url, String extra, String uid, byte[] extraData, Integer versionA, Integer bubblebusname, Long expireTime, Byte messagePriority, Integer msgId, Boolean isRead, Boolean isShown) {
        this.id = id;
        this.appid = appid;
        this.url = url;
        this.extra = extra;
        this.uid = uid;
        this.extraData = extraData;
        this.versionA = versionA;
        this.bubblebusname = bubblebusname;
        this.expireTime = expireTime;
        this.messagePriority = messagePriority;
        this.msgId = msgId;
        this.isRead = isRead;
        this.isShown = isShown;
    }

    @Override
    public String toString() {
        return "PushBeanEntity{" + "id=" + id + ", " + "appid=" + appid + ", " + "url=" + url + ", " + "extra=" + extra + ", " + "uid=" + uid + ", " + "versionA=" + versionA + ", " + "bubblebusname=" + bubblebusname + ", " + "expireTime=" + expireTime + ", " + "messagePriority=" + messagePriority + ", " + "msgId=" + msgId + ", " + "isRead=" + isRead + ", " + "isShown=" + isShown + "}";
    }
}
