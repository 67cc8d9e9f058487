package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A tips push: the notification or in-page tip to show and what a click on it does.
 */
public final class TipsMsg extends JceStruct {
    static byte[] cache_iconData;
    static ClickEvent cache_clickEvent;
    static byte[] cache_pictureData;
    static byte[] cache_payload;
    static AppMsg.StyleInfo cache_style;
    static TipsMsg.Headsup cache_headsup;

    static {
        cache_iconData = new byte[] { 0 };
        cache_clickEvent = new ClickEvent();
        cache_pictureData = new byte[] { 0 };
        cache_payload = new byte[] { 0 };
        cache_style = new AppMsg.StyleInfo();
        cache_headsup = new TipsMsg.Headsup();
    }

    public int tipsId = 0;
    public int msgId = 0;
    public byte tipsType = (byte) 0;
    public String title = "";
    public String content = "";
    public String text = "";
    public String subtitle = "";
    public String url = "";
    public int urlType = 0;
    public byte iconType = (byte) 0;
    public String iconUrl = "";
    public byte[] iconData = null;
    public ClickEvent clickEvent = null;
    public byte persistent = (byte) 0;
    public byte offline = (byte) 0;
    public int priority = 0;
    public int validSeconds = 0;
    public int expireSeconds = 0;
    public byte pictureType = (byte) 0;
    public String pictureUrl = "";
    public byte[] pictureData = null;
    public String pendingRequest = "";
    public String extraInfo = "";
    public String tipsHost = "";
    public int matchType = 0;
    public String matchUrl = "";
    public int showType = 0;
    public byte msgKind = (byte) 0;
    public byte[] payload = null;
    public int payloadType = 0;
    public byte flagByte = (byte) 0;
    public byte actionType = (byte) 0;
    public String actionParam = "";
    public int timestamp = 0;
    public int badgeType = 0;
    public int badgeNum = 0;
    public String extra = "";
    public byte lockScreenFlags = (byte) 0;
    public String hdImageUrl = "";
    public String imageUrl = "";
    public AppMsg.StyleInfo style = null;
    public byte bigTitleFlag = (byte) 0;
    public int period = 0;
    public int periodExtra = 0;
    public int notifyTag = 0;
    public int notifyId = 0;
    public TipsMsg.Headsup headsup = null;

    /** Heads-up display of the tips: state 1 = still to show, after delaySeconds. */
    public static final class Headsup extends JceStruct {
        public byte state = 0;
        public int delaySeconds = 0;
        public int showSeconds = 0;

        @Override
        public void writeTo(JceOutputStream out) {
            out.write(this.state, 0);
            out.write(this.delaySeconds, 1);
            out.write(this.showSeconds, 2);
        }

        @Override
        public void readFrom(JceInputStream in) {
            this.state = in.read(this.state, 0, false);
            this.delaySeconds = in.read(this.delaySeconds, 1, false);
            this.showSeconds = in.read(this.showSeconds, 2, false);
        }
    }

    /** Short text for logs: id, type, title and URL. */
    public String getDescription() {
        return "tipsId=" + tipsId + ", type=" + tipsType + ", title=" + title + ", url=" + url;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.tipsId, 0);
        out.write(this.msgId, 1);
        out.write(this.tipsType, 2);
        if (this.title != null) {
            out.write(this.title, 3);
        }
        if (this.content != null) {
            out.write(this.content, 4);
        }
        if (this.text != null) {
            out.write(this.text, 5);
        }
        if (this.subtitle != null) {
            out.write(this.subtitle, 6);
        }
        if (this.url != null) {
            out.write(this.url, 7);
        }
        out.write(this.urlType, 8);
        out.write(this.iconType, 9);
        if (this.iconUrl != null) {
            out.write(this.iconUrl, 10);
        }
        if (this.iconData != null) {
            out.write(this.iconData, 11);
        }
        if (this.clickEvent != null) {
            out.write(this.clickEvent, 12);
        }
        out.write(this.persistent, 13);
        out.write(this.offline, 14);
        out.write(this.priority, 15);
        out.write(this.validSeconds, 16);
        out.write(this.expireSeconds, 17);
        out.write(this.pictureType, 18);
        if (this.pictureUrl != null) {
            out.write(this.pictureUrl, 19);
        }
        if (this.pictureData != null) {
            out.write(this.pictureData, 20);
        }
        if (this.pendingRequest != null) {
            out.write(this.pendingRequest, 21);
        }
        if (this.extraInfo != null) {
            out.write(this.extraInfo, 22);
        }
        if (this.tipsHost != null) {
            out.write(this.tipsHost, 23);
        }
        out.write(this.matchType, 24);
        if (this.matchUrl != null) {
            out.write(this.matchUrl, 25);
        }
        out.write(this.showType, 26);
        out.write(this.msgKind, 27);
        if (this.payload != null) {
            out.write(this.payload, 28);
        }
        out.write(this.payloadType, 29);
        out.write(this.flagByte, 30);
        out.write(this.actionType, 31);
        if (this.actionParam != null) {
            out.write(this.actionParam, 32);
        }
        out.write(this.timestamp, 33);
        out.write(this.badgeType, 34);
        out.write(this.badgeNum, 35);
        if (this.extra != null) {
            out.write(this.extra, 36);
        }
        out.write(this.lockScreenFlags, 37);
        if (this.hdImageUrl != null) {
            out.write(this.hdImageUrl, 38);
        }
        if (this.imageUrl != null) {
            out.write(this.imageUrl, 39);
        }
        if (this.style != null) {
            out.write(this.style, 40);
        }
        out.write(this.bigTitleFlag, 41);
        out.write(this.period, 42);
        out.write(this.periodExtra, 43);
        out.write(this.notifyTag, 44);
        out.write(this.notifyId, 45);
        if (this.headsup != null) {
            out.write(this.headsup, 46);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.tipsId = in.read(this.tipsId, 0, false);
        this.msgId = in.read(this.msgId, 1, false);
        this.tipsType = in.read(this.tipsType, 2, false);
        this.title = in.readString(3, false);
        this.content = in.readString(4, false);
        this.text = in.readString(5, false);
        this.subtitle = in.readString(6, false);
        this.url = in.readString(7, false);
        this.urlType = in.read(this.urlType, 8, false);
        this.iconType = in.read(this.iconType, 9, false);
        this.iconUrl = in.readString(10, false);
        this.iconData = in.read(cache_iconData, 11, false);
        this.clickEvent = (ClickEvent) in.read(cache_clickEvent, 12, false);
        this.persistent = in.read(this.persistent, 13, false);
        this.offline = in.read(this.offline, 14, false);
        this.priority = in.read(this.priority, 15, false);
        this.validSeconds = in.read(this.validSeconds, 16, false);
        this.expireSeconds = in.read(this.expireSeconds, 17, false);
        this.pictureType = in.read(this.pictureType, 18, false);
        this.pictureUrl = in.readString(19, false);
        this.pictureData = in.read(cache_pictureData, 20, false);
        this.pendingRequest = in.readString(21, false);
        this.extraInfo = in.readString(22, false);
        this.tipsHost = in.readString(23, false);
        this.matchType = in.read(this.matchType, 24, false);
        this.matchUrl = in.readString(25, false);
        this.showType = in.read(this.showType, 26, false);
        this.msgKind = in.read(this.msgKind, 27, false);
        this.payload = in.read(cache_payload, 28, false);
        this.payloadType = in.read(this.payloadType, 29, false);
        this.flagByte = in.read(this.flagByte, 30, false);
        this.actionType = in.read(this.actionType, 31, false);
        this.actionParam = in.readString(32, false);
        this.timestamp = in.read(this.timestamp, 33, false);
        this.badgeType = in.read(this.badgeType, 34, false);
        this.badgeNum = in.read(this.badgeNum, 35, false);
        this.extra = in.readString(36, false);
        this.lockScreenFlags = in.read(this.lockScreenFlags, 37, false);
        this.hdImageUrl = in.readString(38, false);
        this.imageUrl = in.readString(39, false);
        this.style = (AppMsg.StyleInfo) in.read(cache_style, 40, false);
        this.bigTitleFlag = in.read(this.bigTitleFlag, 41, false);
        this.period = in.read(this.period, 42, false);
        this.periodExtra = in.read(this.periodExtra, 43, false);
        this.notifyTag = in.read(this.notifyTag, 44, false);
        this.notifyId = in.read(this.notifyId, 45, false);
        this.headsup = (TipsMsg.Headsup) in.read(cache_headsup, 46, false);
    }
}
