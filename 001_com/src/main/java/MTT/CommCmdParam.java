package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain key/value parameters of a command push.
 */
public final class CommCmdParam extends JceStruct {
    static Map<String, String> cache_params;

    static {
        cache_params = new HashMap<String, String>();
        cache_params.put("", "");
    }

    public Map<String, String> params = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.params != null) {
            out.write(this.params, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.params = (Map<String, String>) in.read((Object) cache_params, 0, false);
    }
}
