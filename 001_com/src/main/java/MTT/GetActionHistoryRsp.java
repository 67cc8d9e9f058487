package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * The user's watched or liked videos.
 */
public final class GetActionHistoryRsp extends JceStruct {
    static ArrayList<HistoryVideoInfo> cache_videoList;

    static {
        cache_videoList = new ArrayList<HistoryVideoInfo>();
        cache_videoList.add(new HistoryVideoInfo());
    }

    public int retCode = 0;
    public ArrayList<HistoryVideoInfo> videoList = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        if (this.videoList != null) {
            out.write(this.videoList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
        this.videoList = (ArrayList<HistoryVideoInfo>) in.read((Object) cache_videoList, 1, false);
    }
}
