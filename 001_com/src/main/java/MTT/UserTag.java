package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A followed user tag (an author or circle), as the follow servant stores it.
 */
public final class UserTag extends JceStruct {
    public String tagId = "";
    public String tagName = "";
    public String name = "";
    public String desc = "";
    public String iconUrl = "";
    public String userId = "";
    public String userName = "";
    public String userIcon = "";
    public String circleId = "";
    public long followTime = 0L;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.tagId != null) {
            out.write(this.tagId, 0);
        }
        if (this.tagName != null) {
            out.write(this.tagName, 1);
        }
        if (this.name != null) {
            out.write(this.name, 2);
        }
        if (this.desc != null) {
            out.write(this.desc, 3);
        }
        if (this.iconUrl != null) {
            out.write(this.iconUrl, 4);
        }
        if (this.userId != null) {
            out.write(this.userId, 5);
        }
        if (this.userName != null) {
            out.write(this.userName, 6);
        }
        if (this.userIcon != null) {
            out.write(this.userIcon, 7);
        }
        if (this.circleId != null) {
            out.write(this.circleId, 8);
        }
        out.write(this.followTime, 9);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.tagId = in.readString(0, false);
        this.tagName = in.readString(1, false);
        this.name = in.readString(2, false);
        this.desc = in.readString(3, false);
        this.iconUrl = in.readString(4, false);
        this.userId = in.readString(5, false);
        this.userName = in.readString(6, false);
        this.userIcon = in.readString(7, false);
        this.circleId = in.readString(8, false);
        this.followTime = in.read(this.followTime, 9, false);
    }
}
