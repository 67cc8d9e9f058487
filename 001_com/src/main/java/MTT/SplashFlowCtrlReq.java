package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks whether the resource of a splash task may be downloaded now.
 */
public final class SplashFlowCtrlReq extends JceStruct {
    public String sType = "";
    public String sTaskId = "";
    public String sResId = "";
    public String sResUrl = "";
    public int iReqNum = 0;

    public SplashFlowCtrlReq() {
    }

    public SplashFlowCtrlReq(String sType, String sTaskId, String sResId, String sResUrl, int iReqNum) {
        this.sType = sType;
        this.sTaskId = sTaskId;
        this.sResId = sResId;
        this.sResUrl = sResUrl;
        this.iReqNum = iReqNum;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (sType != null) {
            out.write(sType, 0);
        }
        if (sTaskId != null) {
            out.write(sTaskId, 1);
        }
        if (sResId != null) {
            out.write(sResId, 2);
        }
        if (sResUrl != null) {
            out.write(sResUrl, 3);
        }
        out.write(iReqNum, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        sType = in.readString(0, false);
        sTaskId = in.readString(1, false);
        sResId = in.readString(2, false);
        sResUrl = in.readString(3, false);
        iReqNum = in.read(iReqNum, 4, false);
    }
}
