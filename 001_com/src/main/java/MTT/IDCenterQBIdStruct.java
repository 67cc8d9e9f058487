package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

/**
 * The browser id the id center gives an account, with the user's profile JSON.
 */
public final class IDCenterQBIdStruct extends JceStruct {
    public String qbId = "";
    public HashMap<String, String> extInfo = null;
    public String originJson = "";

    public IDCenterQBIdStruct() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.qbId != null) {
            out.write(this.qbId, 0);
        }
        if (this.extInfo != null) {
            out.write(this.extInfo, 1);
        }
        if (this.originJson != null) {
            out.write(this.originJson, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.qbId = in.readString(0, false);
        this.extInfo = in.readMap(cache_extInfo, 1, false);
        this.originJson = in.readString(2, false);
    }

    static HashMap<String, String> cache_extInfo = new HashMap<String, String>();
    static {
        cache_extInfo.put("", "");
    }
}
