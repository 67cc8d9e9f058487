package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * What the user did with a push message, or its show/click statistics.
 */
public final class PushReportMsg extends JceStruct {
    public int appId = 0;
    public int msgId = 0;
    public int action = 0;
    public int extra1 = 0;
    public int extra2 = 0;
    public byte statFlags = (byte) 0;
    public byte source = (byte) 0;
    public String text = "";
    public int clickPosition = -1;
    public int clickStatus = -1;
    public String realOpenUrl = "";
    public int openType = -1;
    public int showStatus = -1;
    public String clickData = "";
    public String clickExtra = "";
    public String statisticType = "";
    public int msgType = 0;

    public PushReportMsg() {
    }

    public PushReportMsg(int appId, int msgId, int action, int extra1, int extra2, byte statFlags, byte source, String text, int clickPosition, int clickStatus, String realOpenUrl, int openType) {
        this.appId = appId;
        this.msgId = msgId;
        this.action = action;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.statFlags = statFlags;
        this.source = source;
        this.text = text;
        this.clickPosition = clickPosition;
        this.clickStatus = clickStatus;
        this.realOpenUrl = realOpenUrl;
        this.openType = openType;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        out.write(this.msgId, 1);
        out.write(this.action, 2);
        out.write(this.extra1, 3);
        out.write(this.extra2, 4);
        out.write(this.statFlags, 5);
        out.write(this.source, 6);
        if (this.text != null) {
            out.write(this.text, 7);
        }
        out.write(this.clickPosition, 8);
        out.write(this.clickStatus, 9);
        if (this.realOpenUrl != null) {
            out.write(this.realOpenUrl, 10);
        }
        out.write(this.openType, 11);
        out.write(this.showStatus, 12);
        if (this.clickData != null) {
            out.write(this.clickData, 13);
        }
        if (this.clickExtra != null) {
            out.write(this.clickExtra, 14);
        }
        if (this.statisticType != null) {
            out.write(this.statisticType, 15);
        }
        out.write(this.msgType, 16);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.msgId = in.read(this.msgId, 1, false);
        this.action = in.read(this.action, 2, false);
        this.extra1 = in.read(this.extra1, 3, false);
        this.extra2 = in.read(this.extra2, 4, false);
        this.statFlags = in.read(this.statFlags, 5, false);
        this.source = in.read(this.source, 6, false);
        this.text = in.readString(7, false);
        this.clickPosition = in.read(this.clickPosition, 8, false);
        this.clickStatus = in.read(this.clickStatus, 9, false);
        this.realOpenUrl = in.readString(10, false);
        this.openType = in.read(this.openType, 11, false);
        this.showStatus = in.read(this.showStatus, 12, false);
        this.clickData = in.readString(13, false);
        this.clickExtra = in.readString(14, false);
        this.statisticType = in.readString(15, false);
        this.msgType = in.read(this.msgType, 16, false);
    }
}
