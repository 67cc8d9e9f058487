package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Basic info of an app: signature data, pay state, open key and pay item. */
public final class AppBasicInfo extends JceStruct {
    public String appSigData = "";
    public int payState = 0;
    public int qbOpenKey = 0;
    public String payItem = "";

    public AppBasicInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.appSigData != null) {
            out.write(this.appSigData, 0);
        }
        out.write(this.payState, 1);
        out.write(this.qbOpenKey, 2);
        if (this.payItem != null) {
            out.write(this.payItem, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appSigData = in.readString(0, false);
        this.payState = in.read(this.payState, 1, false);
        this.qbOpenKey = in.read(this.qbOpenKey, 2, false);
        this.payItem = in.readString(3, false);
    }
}
