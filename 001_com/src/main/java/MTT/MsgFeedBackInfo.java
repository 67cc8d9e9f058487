package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Delivery result of one push message.
 */
public final class MsgFeedBackInfo extends JceStruct {
    public int appId = 0;
    public int msgId = 0;
    public byte result = (byte) 0;

    public MsgFeedBackInfo() {
    }

    public MsgFeedBackInfo(int appId, int msgId, byte result) {
        this.appId = appId;
        this.msgId = msgId;
        this.result = result;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        out.write(this.msgId, 1);
        out.write(this.result, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.msgId = in.read(this.msgId, 1, false);
        this.result = in.read(this.result, 2, false);
    }
}
