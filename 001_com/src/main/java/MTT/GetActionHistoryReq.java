package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks for the user's watched or liked videos.
 */
public final class GetActionHistoryReq extends JceStruct {
    public String guid = "";
    public String qbId = "";
    public String version = "";
    public int reqType = 0;
    public int actionType = 0;
    public String qua = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 1);
        }
        if (this.version != null) {
            out.write(this.version, 2);
        }
        out.write(this.reqType, 3);
        out.write(this.actionType, 4);
        if (this.qua != null) {
            out.write(this.qua, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.qbId = in.readString(1, false);
        this.version = in.readString(2, false);
        this.reqType = in.read(this.reqType, 3, false);
        this.actionType = in.read(this.actionType, 4, false);
        this.qua = in.readString(5, false);
    }
}
