package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Business push whose data the receiving business decodes.
 */
public final class CommMsg extends JceStruct {
    static byte[] cache_data;

    static {
        cache_data = new byte[] { 0 };
    }

    public byte[] data = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.data != null) {
            out.write(this.data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.data = in.read(cache_data, 0, false);
    }
}
