package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** URL security check answer. */
public final class BrokerSecurityResponse extends JceStruct {
    public int level = 0;
    public String type = "";
    public byte[] infoBytes = null;
    public int subLevel = 0;
    public String description = "";
    public String fileMd5 = "";
    public String fileName = "";
    public String detail = "";
    public int detailType = 0;
    public String extra = "";
    public String pkgName = "";
    public String appName = "";
    public String fileDesc = "";
    public String versionName = "";
    public int appId = 0;
    public int dataSource = 0;
    public long fileSize = 0L;
    public String linkUrl = "";
    public int fileType = 0;
    public String extraInfo = "";
    public int extraFlag = 0;
    public int flag = 0;
    public String infoUrl = "";

    public BrokerSecurityResponse() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.level, 0);
        if (this.type != null) {
            out.write(this.type, 1);
        }
        if (this.infoBytes != null) {
            out.write(this.infoBytes, 2);
        }
        out.write(this.subLevel, 3);
        if (this.description != null) {
            out.write(this.description, 4);
        }
        if (this.fileMd5 != null) {
            out.write(this.fileMd5, 5);
        }
        if (this.fileName != null) {
            out.write(this.fileName, 6);
        }
        if (this.detail != null) {
            out.write(this.detail, 7);
        }
        out.write(this.detailType, 8);
        if (this.extra != null) {
            out.write(this.extra, 9);
        }
        if (this.pkgName != null) {
            out.write(this.pkgName, 10);
        }
        if (this.appName != null) {
            out.write(this.appName, 11);
        }
        if (this.fileDesc != null) {
            out.write(this.fileDesc, 12);
        }
        if (this.versionName != null) {
            out.write(this.versionName, 13);
        }
        out.write(this.appId, 14);
        out.write(this.dataSource, 15);
        out.write(this.fileSize, 16);
        if (this.linkUrl != null) {
            out.write(this.linkUrl, 17);
        }
        out.write(this.fileType, 18);
        if (this.extraInfo != null) {
            out.write(this.extraInfo, 19);
        }
        out.write(this.extraFlag, 20);
        out.write(this.flag, 21);
        if (this.infoUrl != null) {
            out.write(this.infoUrl, 22);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.level = in.read(this.level, 0, false);
        this.type = in.readString(1, false);
        this.infoBytes = in.read(cache_infoBytes, 2, false);
        this.subLevel = in.read(this.subLevel, 3, false);
        this.description = in.readString(4, false);
        this.fileMd5 = in.readString(5, false);
        this.fileName = in.readString(6, false);
        this.detail = in.readString(7, false);
        this.detailType = in.read(this.detailType, 8, false);
        this.extra = in.readString(9, false);
        this.pkgName = in.readString(10, false);
        this.appName = in.readString(11, false);
        this.fileDesc = in.readString(12, false);
        this.versionName = in.readString(13, false);
        this.appId = in.read(this.appId, 14, false);
        this.dataSource = in.read(this.dataSource, 15, false);
        this.fileSize = in.read(this.fileSize, 16, false);
        this.linkUrl = in.readString(17, false);
        this.fileType = in.read(this.fileType, 18, false);
        this.extraInfo = in.readString(19, false);
        this.extraFlag = in.read(this.extraFlag, 20, false);
        this.flag = in.read(this.flag, 21, false);
        this.infoUrl = in.readString(22, false);
    }

    static byte[] cache_infoBytes = new byte[] { 0 };
}
