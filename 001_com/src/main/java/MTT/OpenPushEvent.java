package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Turns an app's push on or off.
 */
public final class OpenPushEvent extends JceStruct {
    public int appId = 0;
    public byte pushOption = (byte) 0;
    public int authorizeFlag = 0;
    public byte pushExtra = (byte) 0;
    public String jumpUrl = "";

    public OpenPushEvent() {
    }

    public OpenPushEvent(int appId, byte pushOption, int authorizeFlag, String jumpUrl) {
        this.appId = appId;
        this.pushOption = pushOption;
        this.authorizeFlag = authorizeFlag;
        this.jumpUrl = jumpUrl;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        out.write(this.pushOption, 1);
        out.write(this.authorizeFlag, 2);
        out.write(this.pushExtra, 3);
        if (this.jumpUrl != null) {
            out.write(this.jumpUrl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.pushOption = in.read(this.pushOption, 1, false);
        this.authorizeFlag = in.read(this.authorizeFlag, 2, false);
        this.pushExtra = in.read(this.pushExtra, 3, false);
        this.jumpUrl = in.readString(4, false);
    }
}
