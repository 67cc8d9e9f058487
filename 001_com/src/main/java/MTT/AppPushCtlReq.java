package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Switches one item of an app's push on or off.
 */
public final class AppPushCtlReq extends JceStruct {
    static byte[] cache_dataVer;

    static {
        cache_dataVer = new byte[] { 0 };
    }

    public String guid = "";
    public int appId = 0;
    public int item = 0;
    public int flag = 0;
    public int offFlag = 0;
    public String qua = "";
    public byte[] dataVer = null;
    public int defaultFlag = 0;
    public String source = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        out.write(this.appId, 1);
        out.write(this.item, 2);
        out.write(this.flag, 3);
        out.write(this.offFlag, 4);
        if (this.qua != null) {
            out.write(this.qua, 5);
        }
        if (this.dataVer != null) {
            out.write(this.dataVer, 6);
        }
        out.write(this.defaultFlag, 7);
        if (this.source != null) {
            out.write(this.source, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.appId = in.read(this.appId, 1, false);
        this.item = in.read(this.item, 2, false);
        this.flag = in.read(this.flag, 3, false);
        this.offFlag = in.read(this.offFlag, 4, false);
        this.qua = in.readString(5, false);
        this.dataVer = in.read(cache_dataVer, 6, false);
        this.defaultFlag = in.read(this.defaultFlag, 7, false);
        this.source = in.readString(8, false);
    }
}
