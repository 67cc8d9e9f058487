package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A rich splash button: what pressing it does and where it leads.
 */
public final class SplashRichButton extends JceStruct {
    public SplashButtonCtl action = null;
    public String url = "";

    static SplashButtonCtl proto_action = new SplashButtonCtl();

    @Override
    public void writeTo(JceOutputStream out) {
        if (action != null) {
            out.write(action, 0);
        }
        if (url != null) {
            out.write(url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        action = (SplashButtonCtl) in.read(proto_action, 0, false);
        url = in.readString(1, false);
    }
}
