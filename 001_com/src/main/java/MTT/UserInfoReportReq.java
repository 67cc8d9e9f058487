package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Reports device user info to the push server.
 */
public final class UserInfoReportReq extends JceStruct {
    static byte[] cache_guid;
    static ArrayList<NotifyReportInfo> cache_infos;

    static {
        cache_guid = new byte[] { 0 };
        cache_infos = new ArrayList<NotifyReportInfo>();
        cache_infos.add(new NotifyReportInfo());
    }

    public byte[] guid = null;
    public ArrayList<NotifyReportInfo> infos = null;

    public UserInfoReportReq() {
    }

    public UserInfoReportReq(byte[] guid, ArrayList<NotifyReportInfo> infos) {
        this.guid = guid;
        this.infos = infos;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.infos != null) {
            out.write(this.infos, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.infos = (ArrayList<NotifyReportInfo>) in.read((Object) cache_infos, 1, false);
    }
}
