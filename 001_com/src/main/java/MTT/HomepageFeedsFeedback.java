package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One "not interested" reason offered for a feeds item.
 */
public final class HomepageFeedsFeedback extends JceStruct {
    public String id = "";
    public String text = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.id != null) {
            out.write(this.id, 0);
        }
        if (this.text != null) {
            out.write(this.text, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.id = in.readString(0, false);
        this.text = in.readString(1, false);
    }
}
