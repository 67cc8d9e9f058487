package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * The device groups bound to this device or account.
 */
public final class GetMbResponse extends JceStruct {
    public ArrayList<Group> groups = null;

    public GetMbResponse() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.groups != null) {
            out.write(this.groups, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.groups = in.readList(cache_groups, 0, false);
    }

    static ArrayList<Group> cache_groups = new ArrayList<Group>();
    static {
        cache_groups.add(new Group());
    }
}
