package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** App detail of the app store answer. */
public final class AppDetail extends JceStruct {
    public int payState = 0;

    public AppDetail() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.payState, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.payState = in.read(this.payState, 0, false);
    }
}
