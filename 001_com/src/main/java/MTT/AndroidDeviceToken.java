package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Device token a third-party push channel hands out, reported to the push server.
 */
public final class AndroidDeviceToken extends JceStruct {
    static byte[] cache_token;

    static {
        cache_token = new byte[] { 0 };
    }

    public int type = 0;
    public byte[] token = null;

    public AndroidDeviceToken() {
    }

    public AndroidDeviceToken(int type, byte[] token) {
        this.type = type;
        this.token = token;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        if (this.token != null) {
            out.write(this.token, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.token = in.read(cache_token, 1, false);
    }
}
