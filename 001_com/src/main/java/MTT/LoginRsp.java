package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Device login answer: the auth token, statistics state and a server-given channel. */
public final class LoginRsp extends JceStruct {
    public byte[] qAuth = null;
    public int statState = 0;
    public String channelId = "";

    public LoginRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.qAuth != null) {
            out.write(this.qAuth, 0);
        }
        out.write(this.statState, 1);
        if (this.channelId != null) {
            out.write(this.channelId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.qAuth = in.read(cache_qAuth, 0, false);
        this.statState = in.read(this.statState, 1, false);
        this.channelId = in.readString(2, false);
    }

    static byte[] cache_qAuth = new byte[] { 0 };
}
