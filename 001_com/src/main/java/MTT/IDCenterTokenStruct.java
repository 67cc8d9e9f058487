package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A sign-in token with the app id it was issued for.
 */
public final class IDCenterTokenStruct extends JceStruct {
    public String token = "";
    public String appId = "";

    public IDCenterTokenStruct() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.token != null) {
            out.write(this.token, 0);
        }
        if (this.appId != null) {
            out.write(this.appId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.token = in.readString(0, false);
        this.appId = in.readString(1, false);
    }
}
