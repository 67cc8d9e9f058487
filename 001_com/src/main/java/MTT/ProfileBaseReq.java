package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Profile request: the client's user base and the profile key.
 */
public final class ProfileBaseReq extends JceStruct {
    public UserBase userBase = null;
    public ProfileUserKey userKey = null;

    public ProfileBaseReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        if (this.userKey != null) {
            out.write(this.userKey, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userBase = (UserBase) in.read(cache_userBase, 0, false);
        this.userKey = (ProfileUserKey) in.read(cache_userKey, 1, false);
    }

    static UserBase cache_userBase = new UserBase();
    static ProfileUserKey cache_userKey = new ProfileUserKey();
}
