package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * An account id for the id center: idType 1 is a QQ number, 2 a WeChat openid.
 */
public final class IDCenterIdStruct extends JceStruct {
    public int idType = 0;
    public String id = "";

    public IDCenterIdStruct() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.idType, 0);
        if (this.id != null) {
            out.write(this.id, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.idType = in.read(this.idType, 0, false);
        this.id = in.readString(1, false);
    }
}
