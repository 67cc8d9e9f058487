package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Paging state of a user's home list, sent back with the next request.
 */
public final class HomepageFeedsWatchedInfo extends JceStruct {
    public int page = 0;
    public String cursor = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.page, 0);
        if (this.cursor != null) {
            out.write(this.cursor, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.page = in.read(this.page, 0, false);
        this.cursor = in.readString(1, false);
    }
}
