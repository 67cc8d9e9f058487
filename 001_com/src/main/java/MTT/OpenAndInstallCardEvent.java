package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Opens an app card's detail page.
 */
public final class OpenAndInstallCardEvent extends JceStruct {
    public String detailUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.detailUrl != null) {
            out.write(this.detailUrl, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.detailUrl = in.readString(0, false);
    }
}
