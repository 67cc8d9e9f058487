package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * The tags the user follows.
 */
public final class GetUserTagInfoRsp extends JceStruct {
    static ArrayList<UserTag> cache_userTags;

    static {
        cache_userTags = new ArrayList<UserTag>();
        cache_userTags.add(new UserTag());
    }

    public int ret = 0;
    public ArrayList<UserTag> userTags = null;
    public int retCode = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.userTags != null) {
            out.write(this.userTags, 1);
        }
        out.write(this.retCode, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.userTags = (ArrayList<UserTag>) in.read((Object) cache_userTags, 1, false);
        this.retCode = in.read(this.retCode, 2, false);
    }
}
