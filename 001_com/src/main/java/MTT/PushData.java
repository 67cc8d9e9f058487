package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One push message.
 */
public final class PushData extends JceStruct {
    static byte[] cache_data;

    static {
        cache_data = new byte[] { 0 };
    }

    public int appId = 0;
    public int pushType = 0;
    public int channel = 0;
    public byte[] data = null;
    public int msgId = 0;
    public byte showFlag = (byte) 0;
    public byte flag = (byte) 0;
    public byte level = (byte) 0;
    public byte messagePriority = 7;
    public String title = "";
    public String content = "";
    public String url = "";
    public byte feedbackFlag = (byte) 0;
    public byte dedupFlag = (byte) 0;
    public int expireSeconds = -1;
    public String extraInfo = "";
    public String statInfo = "";
    public String cmdParam = "";
    public String account = "";
    public byte reportFlag = (byte) 0;
    public byte statFlag = (byte) 0;
    public String notifyExtra = "";
    public String notifyFlag = "";
    public int cacheType = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        out.write(this.pushType, 1);
        out.write(this.channel, 2);
        if (this.data != null) {
            out.write(this.data, 3);
        }
        out.write(this.msgId, 4);
        out.write(this.showFlag, 5);
        out.write(this.flag, 6);
        out.write(this.level, 7);
        out.write(this.messagePriority, 8);
        if (this.title != null) {
            out.write(this.title, 9);
        }
        if (this.content != null) {
            out.write(this.content, 10);
        }
        if (this.url != null) {
            out.write(this.url, 11);
        }
        out.write(this.feedbackFlag, 12);
        out.write(this.dedupFlag, 13);
        out.write(this.expireSeconds, 14);
        if (this.extraInfo != null) {
            out.write(this.extraInfo, 15);
        }
        if (this.statInfo != null) {
            out.write(this.statInfo, 16);
        }
        if (this.cmdParam != null) {
            out.write(this.cmdParam, 17);
        }
        if (this.account != null) {
            out.write(this.account, 18);
        }
        out.write(this.reportFlag, 19);
        out.write(this.statFlag, 20);
        if (this.notifyExtra != null) {
            out.write(this.notifyExtra, 21);
        }
        if (this.notifyFlag != null) {
            out.write(this.notifyFlag, 22);
        }
        out.write(this.cacheType, 23);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.pushType = in.read(this.pushType, 1, false);
        this.channel = in.read(this.channel, 2, false);
        this.data = in.read(cache_data, 3, false);
        this.msgId = in.read(this.msgId, 4, false);
        this.showFlag = in.read(this.showFlag, 5, false);
        this.flag = in.read(this.flag, 6, false);
        this.level = in.read(this.level, 7, false);
        this.messagePriority = in.read(this.messagePriority, 8, false);
        this.title = in.readString(9, false);
        this.content = in.readString(10, false);
        this.url = in.readString(11, false);
        this.feedbackFlag = in.read(this.feedbackFlag, 12, false);
        this.dedupFlag = in.read(this.dedupFlag, 13, false);
        this.expireSeconds = in.read(this.expireSeconds, 14, false);
        this.extraInfo = in.readString(15, false);
        this.statInfo = in.readString(16, false);
        this.cmdParam = in.readString(17, false);
        this.account = in.readString(18, false);
        this.reportFlag = in.read(this.reportFlag, 19, false);
        this.statFlag = in.read(this.statFlag, 20, false);
        this.notifyExtra = in.readString(21, false);
        this.notifyFlag = in.readString(22, false);
        this.cacheType = in.read(this.cacheType, 23, false);
    }
}
