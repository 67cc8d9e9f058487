package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a page of a user's home list.
 */
public final class GetZXListsReq extends JceStruct {
    static Map<Integer, HomepageFeedsWatchedInfo> cache_watchedInfo;

    static {
        cache_watchedInfo = new HashMap<Integer, HomepageFeedsWatchedInfo>();
        cache_watchedInfo.put(0, new HomepageFeedsWatchedInfo());
    }

    public String qbId = "";
    public String userId = "";
    public int listType = 0;
    public String guid = "";
    public String qua = "";
    public Map<Integer, HomepageFeedsWatchedInfo> watchedInfo = null;
    public int scene = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.qbId != null) {
            out.write(this.qbId, 0);
        }
        if (this.userId != null) {
            out.write(this.userId, 1);
        }
        out.write(this.listType, 2);
        if (this.guid != null) {
            out.write(this.guid, 3);
        }
        if (this.qua != null) {
            out.write(this.qua, 4);
        }
        if (this.watchedInfo != null) {
            out.write(this.watchedInfo, 5);
        }
        out.write(this.scene, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.qbId = in.readString(0, false);
        this.userId = in.readString(1, false);
        this.listType = in.read(this.listType, 2, false);
        this.guid = in.readString(3, false);
        this.qua = in.readString(4, false);
        this.watchedInfo = (Map<Integer, HomepageFeedsWatchedInfo>) in.read((Object) cache_watchedInfo, 5, false);
        this.scene = in.read(this.scene, 6, false);
    }
}
