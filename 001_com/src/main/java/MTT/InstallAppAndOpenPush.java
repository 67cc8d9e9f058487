package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Installs a web app and turns its push on.
 */
public final class InstallAppAndOpenPush extends JceStruct {
    public int appId = 0;
    public String appName = "";
    public String url = "";
    public String iconUrl = "";
    public byte pushOption = (byte) 0;
    public byte pushExtra = (byte) 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        if (this.appName != null) {
            out.write(this.appName, 1);
        }
        if (this.url != null) {
            out.write(this.url, 2);
        }
        if (this.iconUrl != null) {
            out.write(this.iconUrl, 3);
        }
        out.write(this.pushOption, 4);
        out.write(this.pushExtra, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.appName = in.readString(1, false);
        this.url = in.readString(2, false);
        this.iconUrl = in.readString(3, false);
        this.pushOption = in.read(this.pushOption, 4, false);
        this.pushExtra = in.read(this.pushExtra, 5, false);
    }
}
