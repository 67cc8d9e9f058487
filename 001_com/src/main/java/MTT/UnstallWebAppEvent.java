package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Removes web app links.
 */
public final class UnstallWebAppEvent extends JceStruct {
    static ArrayList<Integer> cache_appIds;

    static {
        cache_appIds = new ArrayList<Integer>();
        cache_appIds.add(Integer.valueOf(0));
    }

    public ArrayList<Integer> appIds = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.appIds != null) {
            out.write(this.appIds, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.appIds = (ArrayList<Integer>) in.read((Object) cache_appIds, 0, false);
    }
}
