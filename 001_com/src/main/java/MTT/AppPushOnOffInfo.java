package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Push switch of one app.
 */
public final class AppPushOnOffInfo extends JceStruct {
    public int appId = 0;
    public int code = 0;
    public int offCode = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.appId, 0);
        out.write(this.code, 1);
        out.write(this.offCode, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.read(this.appId, 0, false);
        this.code = in.read(this.code, 1, false);
        this.offCode = in.read(this.offCode, 2, false);
    }
}
