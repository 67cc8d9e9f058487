package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Follower count per tag id.
 */
public final class GetTagId2UserNumRsp extends JceStruct {
    static Map<String, Integer> cache_userNums;

    static {
        cache_userNums = new HashMap<String, Integer>();
        cache_userNums.put("", 0);
    }

    public int ret = 0;
    public Map<String, Integer> userNums = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.userNums != null) {
            out.write(this.userNums, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.userNums = (Map<String, Integer>) in.read((Object) cache_userNums, 1, false);
    }
}
