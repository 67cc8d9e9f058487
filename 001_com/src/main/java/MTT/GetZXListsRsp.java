package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A page of a user's home list.
 */
public final class GetZXListsRsp extends JceStruct {
    static ArrayList<HomepageFeedsItemData> cache_items;
    static Map<Integer, HomepageFeedsWatchedInfo> cache_watchedInfo;

    static {
        cache_items = new ArrayList<HomepageFeedsItemData>();
        cache_items.add(new HomepageFeedsItemData());
        cache_watchedInfo = new HashMap<Integer, HomepageFeedsWatchedInfo>();
        cache_watchedInfo.put(0, new HomepageFeedsWatchedInfo());
    }

    public int retCode = 0;
    public ArrayList<HomepageFeedsItemData> items = null;
    public Map<Integer, HomepageFeedsWatchedInfo> watchedInfo = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        if (this.items != null) {
            out.write(this.items, 1);
        }
        if (this.watchedInfo != null) {
            out.write(this.watchedInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
        this.items = (ArrayList<HomepageFeedsItemData>) in.read((Object) cache_items, 1, false);
        this.watchedInfo = (Map<Integer, HomepageFeedsWatchedInfo>) in.read((Object) cache_watchedInfo, 2, false);
    }
}
