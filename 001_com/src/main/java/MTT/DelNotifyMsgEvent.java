package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Removes shown notifications: all of an app (3), listed message ids (2) or one (1).
 */
public final class DelNotifyMsgEvent extends JceStruct {
    static ArrayList<Integer> cache_ids;

    static {
        cache_ids = new ArrayList<Integer>();
        cache_ids.add(Integer.valueOf(0));
    }

    public int delType = 0;
    public int appId = 0;
    public ArrayList<Integer> ids = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.delType, 0);
        out.write(this.appId, 1);
        if (this.ids != null) {
            out.write(this.ids, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.delType = in.read(this.delType, 0, false);
        this.appId = in.read(this.appId, 1, false);
        this.ids = (ArrayList<Integer>) in.read((Object) cache_ids, 2, false);
    }
}
