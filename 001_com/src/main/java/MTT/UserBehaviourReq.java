package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Reports a user-centre behaviour of an account.
 */
public final class UserBehaviourReq extends JceStruct {
    public int behaviourType = 0;
    public String accountId = "";

    public UserBehaviourReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.behaviourType, 0);
        if (this.accountId != null) {
            out.write(this.accountId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.behaviourType = in.read(this.behaviourType, 0, false);
        this.accountId = in.readString(1, false);
    }
}
