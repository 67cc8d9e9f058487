package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the splash list: device identity, screen size and the version of each splash task held (task id to version).
 */
public final class SplashMutiReq extends JceStruct {
    public String sGuid = "";
    public String sQua = "";
    public int iWidth = 0;
    public int iHeight = 0;
    public Map<Integer, Integer> mTaskVersion = null;

    static Map<Integer, Integer> proto_mTaskVersion = new HashMap<Integer, Integer>();

    static {
        proto_mTaskVersion.put(0, 0);
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (sGuid != null) {
            out.write(sGuid, 0);
        }
        if (sQua != null) {
            out.write(sQua, 1);
        }
        out.write(iWidth, 2);
        out.write(iHeight, 3);
        if (mTaskVersion != null) {
            out.write(mTaskVersion, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        sGuid = in.readString(0, false);
        sQua = in.readString(1, false);
        iWidth = in.read(iWidth, 2, false);
        iHeight = in.read(iHeight, 3, false);
        mTaskVersion = (Map<Integer, Integer>) in.read(proto_mTaskVersion, 4, false);
    }
}
