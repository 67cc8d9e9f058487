package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * Reports the user's actions (watch, like) on videos.
 */
public final class ReportActionReq extends JceStruct {
    static ArrayList<ReportActionItem> cache_items;

    static {
        cache_items = new ArrayList<ReportActionItem>();
        cache_items.add(new ReportActionItem());
    }

    public String guid = "";
    public String qbId = "";
    public String version = "";
    public int actionType = 0;
    public ArrayList<ReportActionItem> items = null;
    public String qua = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 1);
        }
        if (this.version != null) {
            out.write(this.version, 2);
        }
        out.write(this.actionType, 3);
        if (this.items != null) {
            out.write(this.items, 4);
        }
        if (this.qua != null) {
            out.write(this.qua, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.qbId = in.readString(1, false);
        this.version = in.readString(2, false);
        this.actionType = in.read(this.actionType, 3, false);
        this.items = (ArrayList<ReportActionItem>) in.read((Object) cache_items, 4, false);
        this.qua = in.readString(5, false);
    }
}
