package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Distribution signature of a package.
 */
public final class GetDistPkgSigRsp extends JceStruct {
    public int ret = 0;
    public String signature = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.signature != null) {
            out.write(this.signature, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.signature = in.readString(1, false);
    }
}
