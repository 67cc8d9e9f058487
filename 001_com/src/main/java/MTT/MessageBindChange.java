package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Pushed when a device is bound or unbound (action 0 bind, 1 unbind; changeType 3 logout).
 */
public final class MessageBindChange extends JceStruct {
    public int action = 0;
    public int bindType = 0;
    public String groupId = "";
    public String sourceId = "";
    public MbItem item = null;
    public int changeType = 0;
    public int status = 0;
    public int version = 0;

    public MessageBindChange() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.action, 0);
        out.write(this.bindType, 1);
        if (this.groupId != null) {
            out.write(this.groupId, 2);
        }
        if (this.sourceId != null) {
            out.write(this.sourceId, 3);
        }
        if (this.item != null) {
            out.write(this.item, 4);
        }
        out.write(this.changeType, 5);
        out.write(this.status, 6);
        out.write(this.version, 7);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.action = in.read(this.action, 0, false);
        this.bindType = in.read(this.bindType, 1, false);
        this.groupId = in.readString(2, false);
        this.sourceId = in.readString(3, false);
        this.item = (MbItem) in.read(cache_item, 4, false);
        this.changeType = in.read(this.changeType, 5, false);
        this.status = in.read(this.status, 6, false);
        this.version = in.read(this.version, 7, false);
    }

    static MbItem cache_item = new MbItem();
}
