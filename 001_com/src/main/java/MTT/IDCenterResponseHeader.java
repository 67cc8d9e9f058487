package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Result header of an id-center answer; iCode 200 is success.
 */
public final class IDCenterResponseHeader extends JceStruct {
    public int iCode = 0;
    public String sMessage = "";

    public IDCenterResponseHeader() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.iCode, 0);
        if (this.sMessage != null) {
            out.write(this.sMessage, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.iCode = in.read(this.iCode, 0, false);
        this.sMessage = in.readString(1, false);
    }
}
