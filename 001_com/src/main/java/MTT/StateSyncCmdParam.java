package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Message ids whose state the server syncs.
 */
public final class StateSyncCmdParam extends JceStruct {
    static ArrayList<Integer> cache_msgIds;

    static {
        cache_msgIds = new ArrayList<Integer>();
        cache_msgIds.add(Integer.valueOf(0));
    }

    public ArrayList<Integer> msgIds = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.msgIds != null) {
            out.write(this.msgIds, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.msgIds = (ArrayList<Integer>) in.read((Object) cache_msgIds, 0, false);
    }
}
