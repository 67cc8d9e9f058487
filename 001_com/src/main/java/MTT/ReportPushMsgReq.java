package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Batch of push statistics.
 */
public final class ReportPushMsgReq extends JceStruct {
    static byte[] cache_guid;
    static ArrayList<PushReportMsg> cache_reportMsgs;

    static {
        cache_guid = new byte[] { 0 };
        cache_reportMsgs = new ArrayList<PushReportMsg>();
        cache_reportMsgs.add(new PushReportMsg());
    }

    public byte[] guid = null;
    public String pushSource = "";
    public ArrayList<PushReportMsg> reportMsgs = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.pushSource != null) {
            out.write(this.pushSource, 1);
        }
        if (this.reportMsgs != null) {
            out.write(this.reportMsgs, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.pushSource = in.readString(1, false);
        this.reportMsgs = (ArrayList<PushReportMsg>) in.read((Object) cache_reportMsgs, 2, false);
    }
}
