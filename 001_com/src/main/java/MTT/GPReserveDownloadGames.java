package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Reserved games pushed for download.
 */
public final class GPReserveDownloadGames extends JceStruct {
    static ArrayList<GPGameSimpleInfo> cache_gameList;

    static {
        cache_gameList = new ArrayList<GPGameSimpleInfo>();
        cache_gameList.add(new GPGameSimpleInfo());
    }

    public ArrayList<GPGameSimpleInfo> gameList = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.gameList != null) {
            out.write(this.gameList, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.gameList = (ArrayList<GPGameSimpleInfo>) in.read((Object) cache_gameList, 0, false);
    }
}
