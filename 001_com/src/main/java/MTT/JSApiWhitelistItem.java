package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/** One JS API white list entry: the API names and the domains allowed to call them. */
public final class JSApiWhitelistItem extends JceStruct {
    public ArrayList<String> apiNames = null;
    public ArrayList<String> domains = null;

    public JSApiWhitelistItem() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.apiNames != null) {
            out.write(this.apiNames, 0);
        }
        if (this.domains != null) {
            out.write(this.domains, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.apiNames = in.readList(cache_apiNames, 0, false);
        this.domains = in.readList(cache_domains, 1, false);
    }

    static ArrayList<String> cache_apiNames = new ArrayList<String>();
    static {
        cache_apiNames.add("");
    }
    static ArrayList<String> cache_domains = new ArrayList<String>();
    static {
        cache_domains.add("");
    }
}
