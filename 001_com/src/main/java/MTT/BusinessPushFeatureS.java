package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Account and device features sent when asking for a push token.
 */
public final class BusinessPushFeatureS extends JceStruct {
    public int type = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public String token = "";
    public int platform = 0;
    public String a2 = "";
    public int appId = 0;
    public String accountId = "";
    public String qbId = "";
    public int cpuType = 0;
    public int flag = 0;
    public int accountType = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        out.write(this.screenWidth, 1);
        out.write(this.screenHeight, 2);
        if (this.token != null) {
            out.write(this.token, 3);
        }
        out.write(this.platform, 4);
        if (this.a2 != null) {
            out.write(this.a2, 5);
        }
        out.write(this.appId, 6);
        if (this.accountId != null) {
            out.write(this.accountId, 7);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 8);
        }
        out.write(this.cpuType, 9);
        out.write(this.flag, 10);
        out.write(this.accountType, 11);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.screenWidth = in.read(this.screenWidth, 1, false);
        this.screenHeight = in.read(this.screenHeight, 2, false);
        this.token = in.readString(3, false);
        this.platform = in.read(this.platform, 4, false);
        this.a2 = in.readString(5, false);
        this.appId = in.read(this.appId, 6, false);
        this.accountId = in.readString(7, false);
        this.qbId = in.readString(8, false);
        this.cpuType = in.read(this.cpuType, 9, false);
        this.flag = in.read(this.flag, 10, false);
        this.accountType = in.read(this.accountType, 11, false);
    }
}
