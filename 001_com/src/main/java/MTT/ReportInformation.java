package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

/** Account id and tokens reported to the id center. */
public final class ReportInformation extends JceStruct {
    public IDCenterIdStruct idInfo = null;
    public HashMap<Integer, IDCenterTokenStruct> tokenMap = null;

    public ReportInformation() {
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
