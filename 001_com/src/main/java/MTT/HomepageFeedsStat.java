package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The counters of a feeds item.
 */
public final class HomepageFeedsStat extends JceStruct {
    public int playCount = 0;
    public int commentCount = 0;
    public int likeCount = 0;
    public int shareCount = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.playCount, 0);
        out.write(this.commentCount, 1);
        out.write(this.likeCount, 2);
        out.write(this.shareCount, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.playCount = in.read(this.playCount, 0, false);
        this.commentCount = in.read(this.commentCount, 1, false);
        this.likeCount = in.read(this.likeCount, 2, false);
        this.shareCount = in.read(this.shareCount, 3, false);
    }
}
