package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The user who published a video. followState is 1 when the current user follows them.
 */
public final class AppVideoUserInfo extends JceStruct {
    public String userId = "";
    public String iconUrl = "";
    public int followState = 0;
    public String desc = "";
    public String type = "";
    public String signature = "";
    public int followerCount = 0;

    public AppVideoUserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (null != this.userId) {
            out.write(this.userId, 0);
        }

        if (null != this.iconUrl) {
            out.write(this.iconUrl, 1);
        }

        out.write(this.followState, 2);
        if (null != this.desc) {
            out.write(this.desc, 3);
        }

        if (null != this.type) {
            out.write(this.type, 4);
        }

        if (null != this.signature) {
            out.write(this.signature, 5);
        }

        out.write(this.followerCount, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userId = in.readString(0, false);
        this.iconUrl = in.readString(1, false);
        this.followState = in.read(this.followState, 2, false);
        this.desc = in.readString(3, false);
        this.type = in.readString(4, false);
        this.signature = in.readString(5, false);
        this.followerCount = in.read(this.followerCount, 6, false);
    }
}
