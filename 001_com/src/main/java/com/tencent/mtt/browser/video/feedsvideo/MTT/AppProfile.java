/*
 * Holds a small profile record encoded as JCE tags 0 to 4 and read back in the same tag order.
 * Field declaration order differs from tag order: version is declared first but is tag 3. The
 * format is therefore defined by the tag numbers, not by the order of the fields.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Tags 0 and 1 are required; avatarUrl, version and profileId (tags 2 to 4) are optional.
 */
public final class AppProfile extends JceStruct {
    public int version = 0;
    public int profileType = 0;
    public String name = "";
    public String avatarUrl = "";
    public String profileId = "";

    public AppProfile() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // writeTo follows tag order 0 to 4 rather than field order. profileType and name are
        // written unguarded because they are required on read.
        out.write(this.profileType, 0);
        out.write(this.name, 1);
        if (null != this.avatarUrl) {
            out.write(this.avatarUrl, 2);
        }

        out.write(this.version, 3);
        if (null != this.profileId) {
            out.write(this.profileId, 4);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.profileType = in.read(this.profileType, 0, true);
        this.name = in.readString(1, true);
        this.avatarUrl = in.readString(2, false);
        // If tag 3 is missing, version keeps its current value, which is 0 for a fresh instance.
        this.version = in.read(this.version, 3, false);
        this.profileId = in.readString(4, false);
    }
}
