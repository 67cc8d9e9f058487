package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** The caller's identity in a URL security check. */
public final class BrokerUserInfo extends JceStruct {
    public byte[] guid = null;
    public String qua = "";
    public String lc = "";
    public String channel = "";
    public byte cpuFlag = 0;
    public String apnName = "";

    public BrokerUserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qua != null) {
            out.write(this.qua, 1);
        }
        if (this.lc != null) {
            out.write(this.lc, 2);
        }
        if (this.channel != null) {
            out.write(this.channel, 3);
        }
        out.write(this.cpuFlag, 4);
        if (this.apnName != null) {
            out.write(this.apnName, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.qua = in.readString(1, false);
        this.lc = in.readString(2, false);
        this.channel = in.readString(3, false);
        this.cpuFlag = in.read(this.cpuFlag, 4, false);
        this.apnName = in.readString(5, false);
    }

    static byte[] cache_guid = new byte[] { 0 };
}
