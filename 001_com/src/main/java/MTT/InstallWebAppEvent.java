package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Installs a web app link.
 */
public final class InstallWebAppEvent extends JceStruct {
    public int appId = 0;
    public String name = "";
    public String url = "";
    public String iconUrl = "";
    public String jumpUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        if (this.name != null) {
            out.write(this.name, 1);
        }
        if (this.url != null) {
            out.write(this.url, 2);
        }
        if (this.iconUrl != null) {
            out.write(this.iconUrl, 3);
        }
        if (this.jumpUrl != null) {
            out.write(this.jumpUrl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.name = in.readString(1, false);
        this.url = in.readString(2, false);
        this.iconUrl = in.readString(3, false);
        this.jumpUrl = in.readString(4, false);
    }
}
