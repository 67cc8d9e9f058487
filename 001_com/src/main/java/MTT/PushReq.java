package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Asks the push server for messages, carrying feedback and device state.
 */
public final class PushReq extends JceStruct {
    static byte[] cache_guid;
    static ArrayList<FeedBackData> cache_feedbacks;
    static byte[] cache_cookie;
    static byte[] cache_dataVer;
    static byte[] cache_extData;

    static {
        cache_guid = new byte[] { 0 };
        cache_feedbacks = new ArrayList<FeedBackData>();
        cache_feedbacks.add(new FeedBackData());
        cache_cookie = new byte[] { 0 };
        cache_dataVer = new byte[] { 0 };
        cache_extData = new byte[] { 0 };
    }

    public byte[] guid = null;
    public String qua = "";
    public long qq = 0L;
    public int browserState = 0;
    public byte netType = (byte) 0;
    public ArrayList<FeedBackData> feedbacks = null;
    public byte[] cookie = null;
    public byte reqType = (byte) 0;
    public byte[] dataVer = null;
    public byte[] extData = null;
    public String extraInfo = "";
    public String qua2 = "";
    public String platform = "";

    public PushReq() {
    }

    public PushReq(byte[] guid, String qua, long qq, int browserState, byte netType, ArrayList<FeedBackData> feedbacks, byte[] cookie, byte reqType, byte[] dataVer, byte[] extData, String extraInfo, String qua2, String platform) {
        this.guid = guid;
        this.qua = qua;
        this.qq = qq;
        this.browserState = browserState;
        this.netType = netType;
        this.feedbacks = feedbacks;
        this.cookie = cookie;
        this.reqType = reqType;
        this.dataVer = dataVer;
        this.extData = extData;
        this.extraInfo = extraInfo;
        this.qua2 = qua2;
        this.platform = platform;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qua != null) {
            out.write(this.qua, 1);
        }
        out.write(this.qq, 2);
        out.write(this.browserState, 3);
        out.write(this.netType, 4);
        if (this.feedbacks != null) {
            out.write(this.feedbacks, 5);
        }
        if (this.cookie != null) {
            out.write(this.cookie, 6);
        }
        out.write(this.reqType, 7);
        if (this.dataVer != null) {
            out.write(this.dataVer, 8);
        }
        if (this.extData != null) {
            out.write(this.extData, 9);
        }
        if (this.extraInfo != null) {
            out.write(this.extraInfo, 10);
        }
        if (this.qua2 != null) {
            out.write(this.qua2, 11);
        }
        if (this.platform != null) {
            out.write(this.platform, 12);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.qua = in.readString(1, false);
        this.qq = in.read(this.qq, 2, false);
        this.browserState = in.read(this.browserState, 3, false);
        this.netType = in.read(this.netType, 4, false);
        this.feedbacks = (ArrayList<FeedBackData>) in.read((Object) cache_feedbacks, 5, false);
        this.cookie = in.read(cache_cookie, 6, false);
        this.reqType = in.read(this.reqType, 7, false);
        this.dataVer = in.read(cache_dataVer, 8, false);
        this.extData = in.read(cache_extData, 9, false);
        this.extraInfo = in.readString(10, false);
        this.qua2 = in.readString(11, false);
        this.platform = in.readString(12, false);
    }
}
