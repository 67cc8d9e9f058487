package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Batch of push statistics.
 */
public final class ReportPushMsgReq extends JceStruct {
    static ArrayList<PushReportMsg> cache_reportMsgs;

    static {
        cache_reportMsgs = new ArrayList<PushReportMsg>();
        cache_reportMsgs.add(new PushReportMsg());
    }

    public String guid = "";
    public int pushSource = 0;
    public ArrayList<PushReportMsg> reportMsgs = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        out.write(this.pushSource, 1);
        if (this.reportMsgs != null) {
            out.write(this.reportMsgs, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.pushSource = in.read(this.pushSource, 1, false);
        this.reportMsgs = (ArrayList<PushReportMsg>) in.read((Object) cache_reportMsgs, 2, false);
    }
}
