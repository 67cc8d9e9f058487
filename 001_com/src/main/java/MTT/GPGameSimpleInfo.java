package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A reserved game ready to download.
 */
public final class GPGameSimpleInfo extends JceStruct {
    public String gameName = "";
    public String downloadUrl = "";
    public String iconUrl = "";
    public long fileSize = 0L;
    public String packageName = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.gameName != null) {
            out.write(this.gameName, 0);
        }
        if (this.downloadUrl != null) {
            out.write(this.downloadUrl, 1);
        }
        if (this.iconUrl != null) {
            out.write(this.iconUrl, 2);
        }
        out.write(this.fileSize, 3);
        if (this.packageName != null) {
            out.write(this.packageName, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.gameName = in.readString(0, false);
        this.downloadUrl = in.readString(1, false);
        this.iconUrl = in.readString(2, false);
        this.fileSize = in.read(this.fileSize, 3, false);
        this.packageName = in.readString(4, false);
    }
}
