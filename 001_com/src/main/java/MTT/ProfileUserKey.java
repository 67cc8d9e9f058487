package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Key of a user profile: keyType 0 means userId is a uin.
 */
public final class ProfileUserKey extends JceStruct {
    public int keyType = 0;
    public String userId = "";

    public ProfileUserKey() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.keyType, 0);
        if (this.userId != null) {
            out.write(this.userId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.keyType = in.read(this.keyType, 0, false);
        this.userId = in.readString(1, false);
    }
}
