package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Opens a URL.
 */
public final class OpenUrlEvent extends JceStruct {
    public String url = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.url != null) {
            out.write(this.url, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.url = in.readString(0, false);
    }
}
