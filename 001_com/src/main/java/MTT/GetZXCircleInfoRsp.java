package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A user's home header.
 */
public final class GetZXCircleInfoRsp extends JceStruct {
    public String userId = "";
    public String userName = "";
    public String userIcon = "";
    public String userDesc = "";
    public int fansCount = 0;
    public int videoCount = 0;
    public int likeCount = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userId != null) {
            out.write(this.userId, 0);
        }
        if (this.userName != null) {
            out.write(this.userName, 1);
        }
        if (this.userIcon != null) {
            out.write(this.userIcon, 2);
        }
        if (this.userDesc != null) {
            out.write(this.userDesc, 3);
        }
        out.write(this.fansCount, 4);
        out.write(this.videoCount, 5);
        out.write(this.likeCount, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userId = in.readString(0, false);
        this.userName = in.readString(1, false);
        this.userIcon = in.readString(2, false);
        this.userDesc = in.readString(3, false);
        this.fansCount = in.read(this.fansCount, 4, false);
        this.videoCount = in.read(this.videoCount, 5, false);
        this.likeCount = in.read(this.likeCount, 6, false);
    }
}
