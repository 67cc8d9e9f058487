package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks the distribution signature of a downloaded package.
 */
public final class GetDistPkgSigReq extends JceStruct {
    public String pkgName = "";
    public String url = "";
    public int versionCode = 0;
    public String referer = "";
    public int iLegal = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.pkgName != null) {
            out.write(this.pkgName, 0);
        }
        if (this.url != null) {
            out.write(this.url, 1);
        }
        out.write(this.versionCode, 2);
        if (this.referer != null) {
            out.write(this.referer, 3);
        }
        out.write(this.iLegal, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.pkgName = in.readString(0, false);
        this.url = in.readString(1, false);
        this.versionCode = in.read(this.versionCode, 2, false);
        this.referer = in.readString(3, false);
        this.iLegal = in.read(this.iLegal, 4, false);
    }
}
