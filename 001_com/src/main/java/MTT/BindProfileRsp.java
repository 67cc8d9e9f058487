package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Answer to binding a profile: status 0 is bound.
 */
public final class BindProfileRsp extends JceStruct {
    public ProfileUserKey userKey = null;
    public byte status = (byte) 0;

    public BindProfileRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userKey != null) {
            out.write(this.userKey, 0);
        }
        out.write(this.status, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userKey = (ProfileUserKey) in.read(cache_userKey, 0, false);
        this.status = in.read(this.status, 1, false);
    }

    static ProfileUserKey cache_userKey = new ProfileUserKey();
}
