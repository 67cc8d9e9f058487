package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * getWhitelistData request of the jsapi servant: who asks, the list bytes the client already holds
 * and free extra info.
 */
public final class JSApiGetWhitelistReq extends JceStruct {
    public UserBase userBase = null;
    public byte[] cachedBytes = null;
    public String extraInfo = "";

    public JSApiGetWhitelistReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        if (this.cachedBytes != null) {
            out.write(this.cachedBytes, 1);
        }
        if (this.extraInfo != null) {
            out.write(this.extraInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userBase = ((UserBase) in.read(defaultUserBase, 0, false));
        this.cachedBytes = in.read(defaultCachedBytes, 1, false);
        this.extraInfo = in.readString(2, false);
    }

    static UserBase defaultUserBase = new UserBase();
    static byte[] defaultCachedBytes = new byte[]{0};
}
