package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Shows a bubble on an app's quick link.
 */
public final class ShowAppBubbleEvent extends JceStruct {
    public int appId = 0;
    public String text = "";
    public int style = 0;
    public int targetType = 0;
    public String extra = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        if (this.text != null) {
            out.write(this.text, 1);
        }
        out.write(this.style, 2);
        out.write(this.targetType, 3);
        if (this.extra != null) {
            out.write(this.extra, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.text = in.readString(1, false);
        this.style = in.read(this.style, 2, false);
        this.targetType = in.read(this.targetType, 3, false);
        this.extra = in.readString(4, false);
    }
}
