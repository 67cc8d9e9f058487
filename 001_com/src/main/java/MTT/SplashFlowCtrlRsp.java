package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Flow-control answer for a video splash: whether it may download now, or after how many seconds to ask again.
 */
public final class SplashFlowCtrlRsp extends JceStruct {
    public boolean bCanDown = false;
    public int iDelayReqTime = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(bCanDown, 0);
        out.write(iDelayReqTime, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        bCanDown = in.read(bCanDown, 0, false);
        iDelayReqTime = in.read(iDelayReqTime, 1, false);
    }
}
