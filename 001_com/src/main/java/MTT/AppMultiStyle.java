package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Multi-picture layout of an app notification: highlighted title span and sub-image URLs.
 */
public final class AppMultiStyle extends JceStruct {
    static ArrayList<String> cache_subImgUrls;

    static {
        cache_subImgUrls = new ArrayList<String>();
        cache_subImgUrls.add("");
    }

    public int titleStart = 0;
    public int titleLength = 0;
    public String style = "";
    public String appName = "";
    public ArrayList<String> subImgUrls = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.titleStart, 0);
        out.write(this.titleLength, 1);
        if (this.style != null) {
            out.write(this.style, 2);
        }
        if (this.appName != null) {
            out.write(this.appName, 3);
        }
        if (this.subImgUrls != null) {
            out.write(this.subImgUrls, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.titleStart = in.read(this.titleStart, 0, false);
        this.titleLength = in.read(this.titleLength, 1, false);
        this.style = in.readString(2, false);
        this.appName = in.readString(3, false);
        this.subImgUrls = (ArrayList<String>) in.read((Object) cache_subImgUrls, 4, false);
    }
}
