package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Tags 0 and 1 are required. Only avatarUrl at tag 2 is optional.
 */
public final class AppProfile extends JceStruct {
    /**
     * version is never read or written by this struct's serialization.
     */
    static int version;
    public int profileType = 0;
    public String name = "";
    public String avatarUrl = "";

    public AppProfile() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.profileType, 0);
        out.write(this.name, 1);
        if (null != this.avatarUrl) {
            out.write(this.avatarUrl, 2);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.profileType = in.read(this.profileType, 0, true);
        this.name = in.readString(1, true);
        this.avatarUrl = in.readString(2, false);
    }
}
