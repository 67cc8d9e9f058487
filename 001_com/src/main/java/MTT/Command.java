package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Envelope of every packet on the push connection.
 */
public final class Command extends JceStruct {
    static byte[] cache_body;

    static {
        cache_body = new byte[] { 0 };
    }

    public short cmdId = (short) 0;
    public byte[] body = null;
    public int seq = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.cmdId, 0);
        if (this.body != null) {
            out.write(this.body, 1);
        }
        out.write(this.seq, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.cmdId = in.read(this.cmdId, 0, false);
        this.body = in.read(cache_body, 1, false);
        this.seq = in.read(this.seq, 2, false);
    }
}
