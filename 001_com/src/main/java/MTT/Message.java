package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A message sent to bound devices: its kind, encoded content and sender.
 */
public final class Message extends JceStruct {
    public int type = 0;
    public byte[] data = null;
    public String deviceName = "";
    public int mode = 0;
    public String extra = "";

    public Message() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        if (this.data != null) {
            out.write(this.data, 1);
        }
        if (this.deviceName != null) {
            out.write(this.deviceName, 2);
        }
        out.write(this.mode, 3);
        if (this.extra != null) {
            out.write(this.extra, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.data = in.read(cache_data, 1, false);
        this.deviceName = in.readString(2, false);
        this.mode = in.read(this.mode, 3, false);
        this.extra = in.readString(4, false);
    }

    static byte[] cache_data = new byte[]{0};
}
