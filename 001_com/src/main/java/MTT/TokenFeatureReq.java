package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks a business token for the given feature.
 */
public final class TokenFeatureReq extends JceStruct {
    static byte[] cache_guid;
    static byte[] cache_dataVer;

    static {
        cache_guid = new byte[] { 0 };
        cache_dataVer = new byte[] { 0 };
    }

    public byte[] guid = null;
    public String feature = "";
    public String uid = "";
    public int businessId = 0;
    public String url = "";
    public String qua = "";
    public int defaultFlag = 0;
    public String source = "";
    public byte[] dataVer = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.feature != null) {
            out.write(this.feature, 1);
        }
        if (this.uid != null) {
            out.write(this.uid, 2);
        }
        out.write(this.businessId, 3);
        if (this.url != null) {
            out.write(this.url, 4);
        }
        if (this.qua != null) {
            out.write(this.qua, 5);
        }
        out.write(this.defaultFlag, 6);
        if (this.source != null) {
            out.write(this.source, 7);
        }
        if (this.dataVer != null) {
            out.write(this.dataVer, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.feature = in.readString(1, false);
        this.uid = in.readString(2, false);
        this.businessId = in.read(this.businessId, 3, false);
        this.url = in.readString(4, false);
        this.qua = in.readString(5, false);
        this.defaultFlag = in.read(this.defaultFlag, 6, false);
        this.source = in.readString(7, false);
        this.dataVer = in.read(cache_dataVer, 8, false);
    }
}
