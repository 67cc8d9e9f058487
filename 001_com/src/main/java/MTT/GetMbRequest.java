package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks for the device groups bound to this device or account.
 */
public final class GetMbRequest extends JceStruct {
    public UserBase userBase = null;
    public int requestType = 0;
    public String deviceName = "";
    public String sid = "";
    public String a2 = "";
    public int appId = 0;
    public String qq = "";

    public GetMbRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        out.write(this.requestType, 1);
        if (this.deviceName != null) {
            out.write(this.deviceName, 2);
        }
        if (this.sid != null) {
            out.write(this.sid, 3);
        }
        if (this.a2 != null) {
            out.write(this.a2, 4);
        }
        out.write(this.appId, 5);
        if (this.qq != null) {
            out.write(this.qq, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userBase = (UserBase) in.read(cache_userBase, 0, false);
        this.requestType = in.read(this.requestType, 1, false);
        this.deviceName = in.readString(2, false);
        this.sid = in.readString(3, false);
        this.a2 = in.readString(4, false);
        this.appId = in.read(this.appId, 5, false);
        this.qq = in.readString(6, false);
    }

    static UserBase cache_userBase = new UserBase();
}
