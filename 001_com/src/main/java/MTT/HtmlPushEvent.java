package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A web tip's content: the HTML it shows (1), or the URL of a page to load (2).
 */
public final class HtmlPushEvent extends JceStruct {
    public int type = 0;
    public String content = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        if (this.content != null) {
            out.write(this.content, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.content = in.readString(1, false);
    }
}
