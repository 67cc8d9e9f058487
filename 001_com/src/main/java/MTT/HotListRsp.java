package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Hot search words pushed to the browser.
 */
public final class HotListRsp extends JceStruct {
    static ArrayList<HotWordInfo> cache_hotWords;

    static {
        cache_hotWords = new ArrayList<HotWordInfo>();
        cache_hotWords.add(new HotWordInfo());
    }

    public ArrayList<HotWordInfo> hotWords = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.hotWords != null) {
            out.write(this.hotWords, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.hotWords = (ArrayList<HotWordInfo>) in.read((Object) cache_hotWords, 0, false);
    }
}
