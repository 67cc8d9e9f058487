package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Extended push: data decoded by the business of its app id.
 */
public final class ExtendMsg extends JceStruct {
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
