package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Server addresses of one kind.
 */
public final class JoinIPInfo extends JceStruct {
    static ArrayList<String> cache_ipList;

    static {
        cache_ipList = new ArrayList<String>();
        cache_ipList.add("");
    }

    public int type = 0;
    public ArrayList<String> ipList = null;
    public int expireHours = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        if (this.ipList != null) {
            out.write(this.ipList, 1);
        }
        out.write(this.expireHours, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.ipList = (ArrayList<String>) in.read((Object) cache_ipList, 1, false);
        this.expireHours = in.read(this.expireHours, 2, false);
    }
}
