package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * View data of a video item (ui style 54).
 */
public final class HomepageFeedsUI54 extends JceStruct {
    static HomepageFeedsVideo cache_video = new HomepageFeedsVideo();
    static HomepageFeedsStat cache_stat = new HomepageFeedsStat();

    public HomepageFeedsVideo video = null;
    public HomepageFeedsStat stat = null;
    public String tags = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.video != null) {
            out.write(this.video, 0);
        }
        if (this.stat != null) {
            out.write(this.stat, 1);
        }
        if (this.tags != null) {
            out.write(this.tags, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.video = (HomepageFeedsVideo) in.read(cache_video, 0, false);
        this.stat = (HomepageFeedsStat) in.read(cache_stat, 1, false);
        this.tags = in.readString(2, false);
    }
}
