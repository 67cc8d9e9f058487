package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * An app push: notification texts, icon, picture and layout.
 */
public final class AppMsg extends JceStruct {
    static byte[] cache_iconData;
    static byte[] cache_picData;
    static AppMsg.StyleInfo cache_styleInfo;

    static {
        cache_iconData = new byte[] { 0 };
        cache_picData = new byte[] { 0 };
        cache_styleInfo = new AppMsg.StyleInfo();
    }

    public int appId = 0;
    public int msgType = 0;
    public String title = "";
    public String text = "";
    public String content = "";
    public String description = "";
    public String detail = "";
    public String tickerText = "";
    public String contentText = "";
    public int targetType = 0;
    public int targetAppId = 0;
    public int style = 0;
    public byte iconType = (byte) 0;
    public String iconText = "";
    public byte[] iconData = null;
    public byte picType = (byte) 0;
    public String picUrl = "";
    public byte[] picData = null;
    public AppMsg.StyleInfo styleInfo = null;
    public int topTime = 0;
    public String imageUrl = "";
    public String url = "";
    public String replaceUrl = "";
    public String jumpUrl = "";
    public int flags = 0;
    public byte displayFlag = (byte) 0;
    public byte notifyFlag = (byte) 0;

    /** Notification layout: type 1 single picture (AppSingleStyle), 2 several (AppMultiStyle). */
    public static final class StyleInfo extends JceStruct {
        static byte[] cache_data;

        static {
            cache_data = new byte[] { 0 };
        }

        public int type = 0;
        public byte[] data = null;

        @Override
        public void writeTo(JceOutputStream out) {
            out.write(this.type, 0);
            if (this.data != null) {
                out.write(this.data, 1);
            }
        }

        @Override
        public void readFrom(JceInputStream in) {
            this.type = in.read(this.type, 0, false);
            this.data = in.read(cache_data, 1, false);
        }
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        out.write(this.msgType, 1);
        if (this.title != null) {
            out.write(this.title, 2);
        }
        if (this.text != null) {
            out.write(this.text, 3);
        }
        if (this.content != null) {
            out.write(this.content, 4);
        }
        if (this.description != null) {
            out.write(this.description, 5);
        }
        if (this.detail != null) {
            out.write(this.detail, 6);
        }
        if (this.tickerText != null) {
            out.write(this.tickerText, 7);
        }
        if (this.contentText != null) {
            out.write(this.contentText, 8);
        }
        out.write(this.targetType, 9);
        out.write(this.targetAppId, 10);
        out.write(this.style, 11);
        out.write(this.iconType, 12);
        if (this.iconText != null) {
            out.write(this.iconText, 13);
        }
        if (this.iconData != null) {
            out.write(this.iconData, 14);
        }
        out.write(this.picType, 15);
        if (this.picUrl != null) {
            out.write(this.picUrl, 16);
        }
        if (this.picData != null) {
            out.write(this.picData, 17);
        }
        if (this.styleInfo != null) {
            out.write(this.styleInfo, 18);
        }
        out.write(this.topTime, 19);
        if (this.imageUrl != null) {
            out.write(this.imageUrl, 20);
        }
        if (this.url != null) {
            out.write(this.url, 21);
        }
        if (this.replaceUrl != null) {
            out.write(this.replaceUrl, 22);
        }
        if (this.jumpUrl != null) {
            out.write(this.jumpUrl, 23);
        }
        out.write(this.flags, 24);
        out.write(this.displayFlag, 25);
        out.write(this.notifyFlag, 26);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.msgType = in.read(this.msgType, 1, false);
        this.title = in.readString(2, false);
        this.text = in.readString(3, false);
        this.content = in.readString(4, false);
        this.description = in.readString(5, false);
        this.detail = in.readString(6, false);
        this.tickerText = in.readString(7, false);
        this.contentText = in.readString(8, false);
        this.targetType = in.read(this.targetType, 9, false);
        this.targetAppId = in.read(this.targetAppId, 10, false);
        this.style = in.read(this.style, 11, false);
        this.iconType = in.read(this.iconType, 12, false);
        this.iconText = in.readString(13, false);
        this.iconData = in.read(cache_iconData, 14, false);
        this.picType = in.read(this.picType, 15, false);
        this.picUrl = in.readString(16, false);
        this.picData = in.read(cache_picData, 17, false);
        this.styleInfo = (AppMsg.StyleInfo) in.read(cache_styleInfo, 18, false);
        this.topTime = in.read(this.topTime, 19, false);
        this.imageUrl = in.readString(20, false);
        this.url = in.readString(21, false);
        this.replaceUrl = in.readString(22, false);
        this.jumpUrl = in.readString(23, false);
        this.flags = in.read(this.flags, 24, false);
        this.displayFlag = in.read(this.displayFlag, 25, false);
        this.notifyFlag = in.read(this.notifyFlag, 26, false);
    }
}
