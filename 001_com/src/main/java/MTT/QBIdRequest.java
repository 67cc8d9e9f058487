package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

/**
 * Asks the id center for the browser id of an account, proven by its tokens.
 */
public final class QBIdRequest extends JceStruct {
    public IDCenterIdStruct idInfo = null;
    public HashMap<Integer, IDCenterTokenStruct> tokenMap = null;

    public QBIdRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.idInfo != null) {
            out.write(this.idInfo, 0);
        }
        if (this.tokenMap != null) {
            out.write(this.tokenMap, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.idInfo = (IDCenterIdStruct) in.read(cache_idInfo, 0, false);
        this.tokenMap = in.readMap(cache_tokenMap, 1, false);
    }

    static IDCenterIdStruct cache_idInfo = new IDCenterIdStruct();
    static HashMap<Integer, IDCenterTokenStruct> cache_tokenMap = new HashMap<Integer, IDCenterTokenStruct>();
    static {
        cache_tokenMap.put(Integer.valueOf(0), new IDCenterTokenStruct());
    }
}
