package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One watched or liked video; times in seconds.
 */
public final class HistoryVideoInfo extends JceStruct {
    public long videoId = 0L;
    public String title = "";
    public String coverUrl = "";
    public int duration = 0;
    public int actionTime = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.videoId, 0);
        if (this.title != null) {
            out.write(this.title, 1);
        }
        if (this.coverUrl != null) {
            out.write(this.coverUrl, 2);
        }
        out.write(this.duration, 3);
        out.write(this.actionTime, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.videoId = in.read(this.videoId, 0, false);
        this.title = in.readString(1, false);
        this.coverUrl = in.readString(2, false);
        this.duration = in.read(this.duration, 3, false);
        this.actionTime = in.read(this.actionTime, 4, false);
    }
}
