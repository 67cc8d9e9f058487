package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A device guid in binary form, as targets of a transport request.
 */
public final class BinaryGuid extends JceStruct {
    public byte[] guid = null;

    public BinaryGuid() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
    }

    static byte[] cache_guid = new byte[]{0};
}
