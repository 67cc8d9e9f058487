package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Push switches of all apps.
 */
public final class GetAllPushAppRsp extends JceStruct {
    static byte[] cache_dataVer;
    static ArrayList<AppPushOnOffInfo> cache_apps;

    static {
        cache_dataVer = new byte[] { 0 };
        cache_apps = new ArrayList<AppPushOnOffInfo>();
        cache_apps.add(new AppPushOnOffInfo());
    }

    public byte[] dataVer = null;
    public ArrayList<AppPushOnOffInfo> apps = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.dataVer != null) {
            out.write(this.dataVer, 0);
        }
        if (this.apps != null) {
            out.write(this.apps, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.dataVer = in.read(cache_dataVer, 0, false);
        this.apps = (ArrayList<AppPushOnOffInfo>) in.read((Object) cache_apps, 1, false);
    }
}
