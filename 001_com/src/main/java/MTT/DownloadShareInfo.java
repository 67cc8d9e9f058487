package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A download shared to another device.
 */
public final class DownloadShareInfo extends JceStruct {
    public String fileName = "";
    public String url = "";
    public long fileSize = 0L;
    public int iconType = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.fileName != null) {
            out.write(this.fileName, 0);
        }
        if (this.url != null) {
            out.write(this.url, 1);
        }
        out.write(this.fileSize, 2);
        out.write(this.iconType, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.fileName = in.readString(0, false);
        this.url = in.readString(1, false);
        this.fileSize = in.read(this.fileSize, 2, false);
        this.iconType = in.read(this.iconType, 3, false);
    }
}
