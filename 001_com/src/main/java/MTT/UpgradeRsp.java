package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Self-update answer: the package to fetch and how to offer it. */
public final class UpgradeRsp extends JceStruct {
    public int status = 0;
    public int updateType = 0;
    public String title = "";
    public String description = "";
    public String downloadUrl = "";
    public String backupUrl = "";
    public long fileSize = 0L;
    public String md5 = "";
    public String packageMd5 = "";
    public String gameName = "";
    public String summary = "";
    public String payItem = "";
    public String pendingRequest = "";

    public UpgradeRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.status, 0);
        out.write(this.updateType, 1);
        if (this.title != null) {
            out.write(this.title, 2);
        }
        if (this.description != null) {
            out.write(this.description, 3);
        }
        if (this.downloadUrl != null) {
            out.write(this.downloadUrl, 4);
        }
        if (this.backupUrl != null) {
            out.write(this.backupUrl, 5);
        }
        out.write(this.fileSize, 6);
        if (this.md5 != null) {
            out.write(this.md5, 7);
        }
        if (this.packageMd5 != null) {
            out.write(this.packageMd5, 8);
        }
        if (this.gameName != null) {
            out.write(this.gameName, 9);
        }
        if (this.summary != null) {
            out.write(this.summary, 10);
        }
        if (this.payItem != null) {
            out.write(this.payItem, 11);
        }
        if (this.pendingRequest != null) {
            out.write(this.pendingRequest, 12);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.status = in.read(this.status, 0, false);
        this.updateType = in.read(this.updateType, 1, false);
        this.title = in.readString(2, false);
        this.description = in.readString(3, false);
        this.downloadUrl = in.readString(4, false);
        this.backupUrl = in.readString(5, false);
        this.fileSize = in.read(this.fileSize, 6, false);
        this.md5 = in.readString(7, false);
        this.packageMd5 = in.readString(8, false);
        this.gameName = in.readString(9, false);
        this.summary = in.readString(10, false);
        this.payItem = in.readString(11, false);
        this.pendingRequest = in.readString(12, false);
    }
}
