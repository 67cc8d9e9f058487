package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Push server's answer: messages, next poll interval, route info.
 */
public final class PushRsp extends JceStruct {
    static byte[] cache_routeInfo;
    static byte[] cache_dataVer;
    static ArrayList<PushData> cache_pushDatas;

    static {
        cache_routeInfo = new byte[] { 0 };
        cache_dataVer = new byte[] { 0 };
        cache_pushDatas = new ArrayList<PushData>();
        cache_pushDatas.add(new PushData());
    }

    public int rtnCode = 0;
    public int nextInterval = 0;
    public byte keepAlive = (byte) 0;
    public byte[] routeInfo = null;
    public byte[] dataVer = null;
    public ArrayList<PushData> pushDatas = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.rtnCode, 0);
        out.write(this.nextInterval, 1);
        out.write(this.keepAlive, 2);
        if (this.routeInfo != null) {
            out.write(this.routeInfo, 3);
        }
        if (this.dataVer != null) {
            out.write(this.dataVer, 4);
        }
        if (this.pushDatas != null) {
            out.write(this.pushDatas, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.rtnCode = in.read(this.rtnCode, 0, false);
        this.nextInterval = in.read(this.nextInterval, 1, false);
        this.keepAlive = in.read(this.keepAlive, 2, false);
        this.routeInfo = in.read(cache_routeInfo, 3, false);
        this.dataVer = in.read(cache_dataVer, 4, false);
        this.pushDatas = (ArrayList<PushData>) in.read((Object) cache_pushDatas, 5, false);
    }
}
