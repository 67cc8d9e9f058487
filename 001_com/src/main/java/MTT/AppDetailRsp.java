package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** App store detail answer. */
public final class AppDetailRsp extends JceStruct {
    public AppDetail appDetail = null;

    public AppDetailRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.appDetail != null) {
            out.write(this.appDetail, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appDetail = (AppDetail) in.read(cache_appDetail, 0, false);
    }

    static AppDetail cache_appDetail = new AppDetail();
}
