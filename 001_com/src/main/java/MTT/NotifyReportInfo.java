package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One item of user info reported to the push server.
 */
public final class NotifyReportInfo extends JceStruct {
    static byte[] cache_data;

    static {
        cache_data = new byte[] { 0 };
    }

    public short type = (short) 0;
    public byte[] data = null;
    public boolean force = false;

    public NotifyReportInfo() {
    }

    public NotifyReportInfo(short type, byte[] data, boolean force) {
        this.type = type;
        this.data = data;
        this.force = force;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        if (this.data != null) {
            out.write(this.data, 1);
        }
        out.write(this.force, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.data = in.read(cache_data, 1, false);
        this.force = in.read(this.force, 2, false);
    }
}
