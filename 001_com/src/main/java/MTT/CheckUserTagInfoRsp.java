package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Follow state per tag id (1 = followed).
 */
public final class CheckUserTagInfoRsp extends JceStruct {
    static Map<String, Integer> cache_tagStatus;

    static {
        cache_tagStatus = new HashMap<String, Integer>();
        cache_tagStatus.put("", 0);
    }

    public int ret = 0;
    public Map<String, Integer> tagStatus = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.tagStatus != null) {
            out.write(this.tagStatus, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.tagStatus = (Map<String, Integer>) in.read((Object) cache_tagStatus, 1, false);
    }
}
