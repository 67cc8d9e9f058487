package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A splash action report (shown, clicked, skipped...).
 */
public final class SplashReportReq extends JceStruct {
    public String guid = "";
    public String qua2 = "";
    public int splashId = 0;
    public int action = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (guid != null) {
            out.write(guid, 0);
        }
        if (qua2 != null) {
            out.write(qua2, 1);
        }
        out.write(splashId, 2);
        out.write(action, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        guid = in.readString(0, false);
        qua2 = in.readString(1, false);
        splashId = in.read(splashId, 2, false);
        action = in.read(action, 3, false);
    }
}
