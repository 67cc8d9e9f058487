package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The splash list, with the flow-control result of each splash that asked for one (splash id to result code).
 */
public final class SplashMutiRsp extends JceStruct {
    public ArrayList<SplashBaseRsp> vSplash = null;
    public Map<Integer, Integer> mFlowCtrlResult = null;

    static ArrayList<SplashBaseRsp> proto_vSplash = new ArrayList<SplashBaseRsp>();
    static Map<Integer, Integer> proto_mFlowCtrlResult = new HashMap<Integer, Integer>();

    static {
        proto_vSplash.add(new SplashBaseRsp());
        proto_mFlowCtrlResult.put(0, 0);
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (vSplash != null) {
            out.write(vSplash, 0);
        }
        if (mFlowCtrlResult != null) {
            out.write(mFlowCtrlResult, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        vSplash = (ArrayList<SplashBaseRsp>) in.read(proto_vSplash, 0, false);
        mFlowCtrlResult = (Map<Integer, Integer>) in.read(proto_mFlowCtrlResult, 1, false);
    }
}
