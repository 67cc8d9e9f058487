package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * What a click on a push does: its operation type and the Jce data of that operation.
 */
public final class ClickEvent extends JceStruct {
    static byte[] cache_eventData;

    static {
        cache_eventData = new byte[] { 0 };
    }

    public int opType = 0;
    public byte[] eventData = null;
    public String key = "";

    public ClickEvent() {
    }

    public ClickEvent(int opType, byte[] eventData, String key) {
        this.opType = opType;
        this.eventData = eventData;
        this.key = key;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.opType, 0);
        if (this.eventData != null) {
            out.write(this.eventData, 1);
        }
        if (this.key != null) {
            out.write(this.key, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.opType = in.read(this.opType, 0, false);
        this.eventData = in.read(cache_eventData, 1, false);
        this.key = in.readString(2, false);
    }
}
