package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One feedback item carried in a PushReq.
 */
public final class FeedBackData extends JceStruct {
    static byte[] cache_data;

    static {
        cache_data = new byte[] { 0 };
    }

    public byte type = (byte) 0;
    public byte[] data = null;

    public FeedBackData() {
    }

    public FeedBackData(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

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
