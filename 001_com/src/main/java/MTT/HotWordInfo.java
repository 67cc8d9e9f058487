package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One hot search word.
 */
public final class HotWordInfo extends JceStruct {
    public String word = "";
    public String url = "";
    public int type = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.word != null) {
            out.write(this.word, 0);
        }
        if (this.url != null) {
            out.write(this.url, 1);
        }
        out.write(this.type, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.word = in.readString(0, false);
        this.url = in.readString(1, false);
        this.type = in.read(this.type, 2, false);
    }
}
