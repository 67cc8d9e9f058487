package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks for the push switches of all apps.
 */
public final class GetAllPushAppReq extends JceStruct {
    static byte[] cache_guid;
    static byte[] cache_dataVer;

    static {
        cache_guid = new byte[] { 0 };
        cache_dataVer = new byte[] { 0 };
    }

    public byte[] guid = null;
    public String qua = "";
    public byte[] dataVer = null;
    public String source = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qua != null) {
            out.write(this.qua, 1);
        }
        if (this.dataVer != null) {
            out.write(this.dataVer, 2);
        }
        if (this.source != null) {
            out.write(this.source, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.qua = in.readString(1, false);
        this.dataVer = in.read(cache_dataVer, 2, false);
        this.source = in.readString(3, false);
    }
}
