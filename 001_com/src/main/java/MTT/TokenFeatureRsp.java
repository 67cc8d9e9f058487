package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Answer to TokenFeatureReq.
 */
public final class TokenFeatureRsp extends JceStruct {
    static byte[] cache_dataVer;

    static {
        cache_dataVer = new byte[] { 0 };
    }

    public int rtnCode = 0;
    public String url = "";
    public int appId = 0;
    public byte onOff = (byte) 0;
    public int authorizeFlag = 0;
    public String authorizeInfo = "";
    public String title = "";
    public byte[] dataVer = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.rtnCode, 0);
        if (this.url != null) {
            out.write(this.url, 1);
        }
        out.write(this.appId, 2);
        out.write(this.onOff, 3);
        out.write(this.authorizeFlag, 4);
        if (this.authorizeInfo != null) {
            out.write(this.authorizeInfo, 5);
        }
        if (this.title != null) {
            out.write(this.title, 6);
        }
        if (this.dataVer != null) {
            out.write(this.dataVer, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.rtnCode = in.read(this.rtnCode, 0, false);
        this.url = in.readString(1, false);
        this.appId = in.read(this.appId, 2, false);
        this.onOff = in.read(this.onOff, 3, false);
        this.authorizeFlag = in.read(this.authorizeFlag, 4, false);
        this.authorizeInfo = in.readString(5, false);
        this.title = in.readString(6, false);
        this.dataVer = in.read(cache_dataVer, 7, false);
    }
}
