package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One user action on a video; time in seconds.
 */
public final class ReportActionItem extends JceStruct {
    public long videoId = 0L;
    public long time = 0L;
    public String extInfo1 = "";
    public String extInfo2 = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.videoId, 0);
        out.write(this.time, 1);
        if (this.extInfo1 != null) {
            out.write(this.extInfo1, 2);
        }
        if (this.extInfo2 != null) {
            out.write(this.extInfo2, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.videoId = in.read(this.videoId, 0, false);
        this.time = in.read(this.time, 1, false);
        this.extInfo1 = in.readString(2, false);
        this.extInfo2 = in.readString(3, false);
    }
}
