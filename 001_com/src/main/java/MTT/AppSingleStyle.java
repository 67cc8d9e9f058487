package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Single-picture layout of an app notification: highlighted title/content spans.
 */
public final class AppSingleStyle extends JceStruct {
    public int titleStart = 0;
    public int titleLength = 0;
    public int contentStart = 0;
    public int contentLength = 0;
    public String style = "";
    public String appName = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.titleStart, 0);
        out.write(this.titleLength, 1);
        out.write(this.contentStart, 2);
        out.write(this.contentLength, 3);
        if (this.style != null) {
            out.write(this.style, 4);
        }
        if (this.appName != null) {
            out.write(this.appName, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.titleStart = in.read(this.titleStart, 0, false);
        this.titleLength = in.read(this.titleLength, 1, false);
        this.contentStart = in.read(this.contentStart, 2, false);
        this.contentLength = in.read(this.contentLength, 3, false);
        this.style = in.readString(4, false);
        this.appName = in.readString(5, false);
    }
}
