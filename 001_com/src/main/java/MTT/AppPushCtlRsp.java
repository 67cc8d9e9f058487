package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Answer to AppPushCtlReq.
 */
public final class AppPushCtlRsp extends JceStruct {
    static byte[] cache_dataVer;

    static {
        cache_dataVer = new byte[] { 0 };
    }

    public int rtnCode = 0;
    public byte[] dataVer = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.rtnCode, 0);
        if (this.dataVer != null) {
            out.write(this.dataVer, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.rtnCode = in.read(this.rtnCode, 0, false);
        this.dataVer = in.read(cache_dataVer, 1, false);
    }
}
