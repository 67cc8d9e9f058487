package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * Asks whether the user follows the given tags.
 */
public final class CheckUserTagInfoReq extends JceStruct {
    static ArrayList<UserTag> cache_userTags;
    static ArrayList<UserTag> cache_tags;

    static {
        cache_userTags = new ArrayList<UserTag>();
        cache_userTags.add(new UserTag());
        cache_tags = new ArrayList<UserTag>();
        cache_tags.add(new UserTag());
    }

    public int sourceId = 0;
    public String guid = "";
    public String qbId = "";
    public String qua2 = "";
    public ArrayList<UserTag> userTags = null;
    public int scene = 0;
    public ArrayList<UserTag> tags = null;
    public String qua = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.sourceId, 0);
        if (this.guid != null) {
            out.write(this.guid, 1);
        }
        if (this.qbId != null) {
            out.write(this.qbId, 2);
        }
        if (this.qua2 != null) {
            out.write(this.qua2, 3);
        }
        if (this.userTags != null) {
            out.write(this.userTags, 4);
        }
        out.write(this.scene, 5);
        if (this.tags != null) {
            out.write(this.tags, 6);
        }
        if (this.qua != null) {
            out.write(this.qua, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.sourceId = in.read(this.sourceId, 0, false);
        this.guid = in.readString(1, false);
        this.qbId = in.readString(2, false);
        this.qua2 = in.readString(3, false);
        this.userTags = (ArrayList<UserTag>) in.read((Object) cache_userTags, 4, false);
        this.scene = in.read(this.scene, 5, false);
        this.tags = (ArrayList<UserTag>) in.read((Object) cache_tags, 6, false);
        this.qua = in.readString(7, false);
    }
}
