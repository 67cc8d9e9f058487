package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** URL security check request (Security/doSecurityReqest). */
public final class BrokerSecurityRequest extends JceStruct {
    public BrokerUserInfo userInfo = null;
    public int checkType = 0;
    public String url = "";
    public String referer = "";
    public int source = 0;
    public int status = 0;

    public BrokerSecurityRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userInfo != null) {
            out.write(this.userInfo, 0);
        }
        out.write(this.checkType, 1);
        if (this.url != null) {
            out.write(this.url, 2);
        }
        if (this.referer != null) {
            out.write(this.referer, 3);
        }
        out.write(this.source, 4);
        out.write(this.status, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userInfo = (BrokerUserInfo) in.read(cache_userInfo, 0, false);
        this.checkType = in.read(this.checkType, 1, false);
        this.url = in.readString(2, false);
        this.referer = in.readString(3, false);
        this.source = in.read(this.source, 4, false);
        this.status = in.read(this.status, 5, false);
    }

    static BrokerUserInfo cache_userInfo = new BrokerUserInfo();
}
