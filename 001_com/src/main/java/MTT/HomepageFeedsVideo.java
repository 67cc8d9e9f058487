package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The video of a feeds item.
 */
public final class HomepageFeedsVideo extends JceStruct {
    public String title = "";
    public String videoUrl = "";
    public String coverUrl = "";
    public int duration = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.videoUrl != null) {
            out.write(this.videoUrl, 1);
        }
        if (this.coverUrl != null) {
            out.write(this.coverUrl, 2);
        }
        out.write(this.duration, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.videoUrl = in.readString(1, false);
        this.coverUrl = in.readString(2, false);
        this.duration = in.read(this.duration, 3, false);
    }
}
