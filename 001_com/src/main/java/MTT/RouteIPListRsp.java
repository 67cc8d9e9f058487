package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Address lists per kind for the current network.
 */
public final class RouteIPListRsp extends JceStruct {
    static ArrayList<JoinIPInfo> cache_ipInfoList;

    static {
        cache_ipInfoList = new ArrayList<JoinIPInfo>();
        cache_ipInfoList.add(new JoinIPInfo());
    }

    public ArrayList<JoinIPInfo> ipInfoList = null;
    public int connectType = 0;
    public String connectExtraInfo = "";
    public String mccMnc = "";
    public String connectTypeName = "";
    public String netInfo = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.ipInfoList != null) {
            out.write(this.ipInfoList, 0);
        }
        out.write(this.connectType, 1);
        if (this.connectExtraInfo != null) {
            out.write(this.connectExtraInfo, 2);
        }
        if (this.mccMnc != null) {
            out.write(this.mccMnc, 3);
        }
        if (this.connectTypeName != null) {
            out.write(this.connectTypeName, 4);
        }
        if (this.netInfo != null) {
            out.write(this.netInfo, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.ipInfoList = (ArrayList<JoinIPInfo>) in.read((Object) cache_ipInfoList, 0, false);
        this.connectType = in.read(this.connectType, 1, false);
        this.connectExtraInfo = in.readString(2, false);
        this.mccMnc = in.readString(3, false);
        this.connectTypeName = in.readString(4, false);
        this.netInfo = in.readString(5, false);
    }
}
