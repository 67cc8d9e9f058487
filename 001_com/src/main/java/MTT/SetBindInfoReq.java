package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Binds (operation 1) or unbinds (operation 2) a device.
 */
public final class SetBindInfoReq extends JceStruct {
    public UserBase userBase = null;
    public int operation = 0;
    public int bindMode = 0;
    public String guid = "";
    public String deviceName = "";
    public String wifiInfo = "";
    public int port = 0;
    public int deviceType = 0;
    public byte[] targetGuid = null;

    public SetBindInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        out.write(this.operation, 1);
        out.write(this.bindMode, 2);
        if (this.guid != null) {
            out.write(this.guid, 3);
        }
        if (this.deviceName != null) {
            out.write(this.deviceName, 4);
        }
        if (this.wifiInfo != null) {
            out.write(this.wifiInfo, 5);
        }
        out.write(this.port, 6);
        out.write(this.deviceType, 7);
        if (this.targetGuid != null) {
            out.write(this.targetGuid, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userBase = (UserBase) in.read(cache_userBase, 0, false);
        this.operation = in.read(this.operation, 1, false);
        this.bindMode = in.read(this.bindMode, 2, false);
        this.guid = in.readString(3, false);
        this.deviceName = in.readString(4, false);
        this.wifiInfo = in.readString(5, false);
        this.port = in.read(this.port, 6, false);
        this.deviceType = in.read(this.deviceType, 7, false);
        this.targetGuid = in.read(cache_targetGuid, 8, false);
    }

    static UserBase cache_userBase = new UserBase();
    static byte[] cache_targetGuid = new byte[]{0};
}
