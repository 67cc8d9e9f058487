package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The id center's answer to a QBIdRequest.
 */
public final class QBIdResponse extends JceStruct {
    public IDCenterResponseHeader stRspHeader = null;
    public IDCenterQBIdStruct qbIdInfo = null;

    public QBIdResponse() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.stRspHeader != null) {
            out.write(this.stRspHeader, 0);
        }
        if (this.qbIdInfo != null) {
            out.write(this.qbIdInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.stRspHeader = (IDCenterResponseHeader) in.read(cache_stRspHeader, 0, false);
        this.qbIdInfo = (IDCenterQBIdStruct) in.read(cache_qbIdInfo, 1, false);
    }

    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();
    static IDCenterQBIdStruct cache_qbIdInfo = new IDCenterQBIdStruct();
}
