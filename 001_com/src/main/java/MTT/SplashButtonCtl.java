package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A splash button: its type (1 = shown/active) and text.
 */
public final class SplashButtonCtl extends JceStruct {
    public int type = 0;
    public String text = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
        if (text != null) {
            out.write(text, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
        text = in.readString(1, false);
    }
}
