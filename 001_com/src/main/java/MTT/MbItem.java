package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A bound device: its ids, kind, name and share count.
 */
public final class MbItem extends JceStruct {
    public byte[] id = null;
    public int type = 0;
    public byte[] guid = null;
    public byte[] macAddr = null;
    public String deviceName = "";
    public int bindMode = 0;
    public int shareCount = 0;

    public MbItem() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.id != null) {
            out.write(this.id, 0);
        }
        out.write(this.type, 1);
        if (this.guid != null) {
            out.write(this.guid, 2);
        }
        if (this.macAddr != null) {
            out.write(this.macAddr, 3);
        }
        if (this.deviceName != null) {
            out.write(this.deviceName, 4);
        }
        out.write(this.bindMode, 5);
        out.write(this.shareCount, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.id = in.read(cache_id, 0, false);
        this.type = in.read(this.type, 1, false);
        this.guid = in.read(cache_guid, 2, false);
        this.macAddr = in.read(cache_macAddr, 3, false);
        this.deviceName = in.readString(4, false);
        this.bindMode = in.read(this.bindMode, 5, false);
        this.shareCount = in.read(this.shareCount, 6, false);
    }

    static byte[] cache_id = new byte[]{0};
    static byte[] cache_guid = new byte[]{0};
    static byte[] cache_macAddr = new byte[]{0};
}
