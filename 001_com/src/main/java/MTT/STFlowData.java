package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Traffic used by one kind of connection.
 */
public final class STFlowData extends JceStruct {
    public String flowType = "";
    public long startTime = 0L;
    public long updateTime = 0L;
    public long upFlow = 0L;
    public long downFlow = 0L;
    public long cloudUpFlow = 0L;
    public long cloudDownFlow = 0L;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.flowType != null) {
            out.write(this.flowType, 0);
        }
        out.write(this.startTime, 1);
        out.write(this.updateTime, 2);
        out.write(this.upFlow, 3);
        out.write(this.downFlow, 4);
        out.write(this.cloudUpFlow, 5);
        out.write(this.cloudDownFlow, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.flowType = in.readString(0, false);
        this.startTime = in.read(this.startTime, 1, false);
        this.updateTime = in.read(this.updateTime, 2, false);
        this.upFlow = in.read(this.upFlow, 3, false);
        this.downFlow = in.read(this.downFlow, 4, false);
        this.cloudUpFlow = in.read(this.cloudUpFlow, 5, false);
        this.cloudDownFlow = in.read(this.cloudDownFlow, 6, false);
    }
}
