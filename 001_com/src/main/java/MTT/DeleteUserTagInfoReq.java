package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * Unfollow request: the tags to remove for the current user.
 */
public final class DeleteUserTagInfoReq extends JceStruct {
    static ArrayList<UserTag> cache_userTags;

    static {
        cache_userTags = new ArrayList<UserTag>();
        cache_userTags.add(new UserTag());
    }

    public int sourceId = 0;
    public String guid = "";
    public String qbId = "";
    public String qua2 = "";
    public ArrayList<UserTag> userTags = null;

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
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.sourceId = in.read(this.sourceId, 0, false);
        this.guid = in.readString(1, false);
        this.qbId = in.readString(2, false);
        this.qua2 = in.readString(3, false);
        this.userTags = (ArrayList<UserTag>) in.read((Object) cache_userTags, 4, false);
    }
}
