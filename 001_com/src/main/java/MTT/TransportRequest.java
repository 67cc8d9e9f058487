package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Sends a message to the given bound devices.
 */
public final class TransportRequest extends JceStruct {
    public UserBase userBase = null;
    public ArrayList<BinaryGuid> targets = null;
    public Message message = null;
    public String sid = "";
    public String a2 = "";
    public int appId = 0;
    public String qq = "";
    public int mode = 0;

    public TransportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        if (this.targets != null) {
            out.write(this.targets, 1);
        }
        if (this.message != null) {
            out.write(this.message, 2);
        }
        if (this.sid != null) {
            out.write(this.sid, 3);
        }
        if (this.a2 != null) {
            out.write(this.a2, 4);
        }
        out.write(this.appId, 5);
        if (this.qq != null) {
            out.write(this.qq, 6);
        }
        out.write(this.mode, 7);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userBase = (UserBase) in.read(cache_userBase, 0, false);
        this.targets = in.readList(cache_targets, 1, false);
        this.message = (Message) in.read(cache_message, 2, false);
        this.sid = in.readString(3, false);
        this.a2 = in.readString(4, false);
        this.appId = in.read(this.appId, 5, false);
        this.qq = in.readString(6, false);
        this.mode = in.read(this.mode, 7, false);
    }

    static UserBase cache_userBase = new UserBase();
    static ArrayList<BinaryGuid> cache_targets = new ArrayList<BinaryGuid>();
    static {
        cache_targets.add(new BinaryGuid());
    }
    static Message cache_message = new Message();
}
