package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Push that changes an app icon's text.
 */
public final class ChgIconMsg extends JceStruct {
    public String iconUrl = "";
    public String iconText = "";
    public String iconExtra = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.iconUrl != null) {
            out.write(this.iconUrl, 0);
        }
        if (this.iconText != null) {
            out.write(this.iconText, 1);
        }
        if (this.iconExtra != null) {
            out.write(this.iconExtra, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.iconUrl = in.readString(0, false);
        this.iconText = in.readString(1, false);
        this.iconExtra = in.readString(2, false);
    }
}
