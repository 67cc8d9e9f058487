package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Reports the address the push socket connected to.
 */
public final class SocketReportReq extends JceStruct {
    public String directUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.directUrl != null) {
            out.write(this.directUrl, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.directUrl = in.readString(0, false);
    }
}
