package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One item of a user's home list; uiData holds the encoded view data of uiStyle.
 */
public final class HomepageFeedsItemData extends JceStruct {
    static byte[] cache_uiData = new byte[]{0};
    static Map<String, String> cache_extraData;
    static ArrayList<HomepageFeedsFeedback> cache_feedbacks;

    static {
        cache_extraData = new HashMap<String, String>();
        cache_extraData.put("", "");
        cache_feedbacks = new ArrayList<HomepageFeedsFeedback>();
        cache_feedbacks.add(new HomepageFeedsFeedback());
    }

    public String itemId = "";
    public int uiStyle = 0;
    public byte[] uiData = null;
    public Map<String, String> extraData = null;
    public ArrayList<HomepageFeedsFeedback> feedbacks = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.itemId != null) {
            out.write(this.itemId, 0);
        }
        out.write(this.uiStyle, 1);
        if (this.uiData != null) {
            out.write(this.uiData, 2);
        }
        if (this.extraData != null) {
            out.write(this.extraData, 3);
        }
        if (this.feedbacks != null) {
            out.write(this.feedbacks, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.itemId = in.readString(0, false);
        this.uiStyle = in.read(this.uiStyle, 1, false);
        this.uiData = in.read(cache_uiData, 2, false);
        this.extraData = (Map<String, String>) in.read((Object) cache_extraData, 3, false);
        this.feedbacks = (ArrayList<HomepageFeedsFeedback>) in.read((Object) cache_feedbacks, 4, false);
    }
}
