package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

/**
 * Result per target device guid (0 delivered).
 */
public final class TransportResponse extends JceStruct {
    public HashMap<byte[], Integer> errorMap = null;

    public TransportResponse() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.errorMap != null) {
            out.write(this.errorMap, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errorMap = in.readMap(cache_errorMap, 0, false);
    }

    static HashMap<byte[], Integer> cache_errorMap = new HashMap<byte[], Integer>();
    static {
        cache_errorMap.put(new byte[]{0}, Integer.valueOf(0));
    }
}
