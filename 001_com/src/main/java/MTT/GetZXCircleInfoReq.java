package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks for a user's home header.
 */
public final class GetZXCircleInfoReq extends JceStruct {
    public int scene = 0;
    public String userId = "";
    public String guid = "";
    public String qua = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.scene, 0);
        if (this.userId != null) {
            out.write(this.userId, 1);
        }
        if (this.guid != null) {
            out.write(this.guid, 2);
        }
        if (this.qua != null) {
            out.write(this.qua, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.scene = in.read(this.scene, 0, false);
        this.userId = in.readString(1, false);
        this.guid = in.readString(2, false);
        this.qua = in.readString(3, false);
    }
}
