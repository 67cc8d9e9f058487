package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Self-update check request (upgrade/upgrade). */
public final class UpgradeReq extends JceStruct {
    public UserBase userBase = null;
    public int versionType = 0;
    public int requestSource = 0;
    public String featureInfo = "";
    public int screenWidth = 0;
    public int screenHeight = 0;

    public UpgradeReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        out.write(this.versionType, 1);
        out.write(this.requestSource, 2);
        if (this.featureInfo != null) {
            out.write(this.featureInfo, 3);
        }
        out.write(this.screenWidth, 4);
        out.write(this.screenHeight, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userBase = (UserBase) in.read(cache_userBase, 0, false);
        this.versionType = in.read(this.versionType, 1, false);
        this.requestSource = in.read(this.requestSource, 2, false);
        this.featureInfo = in.readString(3, false);
        this.screenWidth = in.read(this.screenWidth, 4, false);
        this.screenHeight = in.read(this.screenHeight, 5, false);
    }

    static UserBase cache_userBase = new UserBase();
}
