package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * A group of bound devices.
 */
public final class Group extends JceStruct {
    public String groupId = "";
    public int groupType = 0;
    public int type = 0;
    public ArrayList<MbItem> items = null;
    public int version = 0;

    public Group() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.groupId != null) {
            out.write(this.groupId, 0);
        }
        out.write(this.groupType, 1);
        out.write(this.type, 2);
        if (this.items != null) {
            out.write(this.items, 3);
        }
        out.write(this.version, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.groupId = in.readString(0, false);
        this.groupType = in.read(this.groupType, 1, false);
        this.type = in.read(this.type, 2, false);
        this.items = in.readList(cache_items, 3, false);
        this.version = in.read(this.version, 4, false);
    }

    static ArrayList<MbItem> cache_items = new ArrayList<MbItem>();
    static {
        cache_items.add(new MbItem());
    }
}
