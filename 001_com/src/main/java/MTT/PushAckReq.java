package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Acknowledges delivered push messages.
 */
public final class PushAckReq extends JceStruct {
    static ArrayList<MsgFeedBackInfo> cache_feedbacks;

    static {
        cache_feedbacks = new ArrayList<MsgFeedBackInfo>();
        cache_feedbacks.add(new MsgFeedBackInfo());
    }

    public ArrayList<MsgFeedBackInfo> feedbacks = null;

    public PushAckReq() {
    }

    public PushAckReq(ArrayList<MsgFeedBackInfo> feedbacks) {
        this.feedbacks = feedbacks;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.feedbacks != null) {
            out.write(this.feedbacks, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.feedbacks = (ArrayList<MsgFeedBackInfo>) in.read((Object) cache_feedbacks, 0, false);
    }
}
