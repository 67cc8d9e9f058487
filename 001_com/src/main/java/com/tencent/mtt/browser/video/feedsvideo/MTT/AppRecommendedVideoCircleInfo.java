/*
 * Holds circle details for a video as JCE tags 0 to 6, all optional on read. writeTo places the
 * unconditional int tags 1 and 6 among the null-checked strings so that the output stays in
 * ascending tag order.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AppRecommendedVideoCircleInfo extends JceStruct {
    public String circleId = "";
    public int circleType = 0;
    public String circleName = "";
    public String circleIcon = "";
    public String circleDesc = "";
    public String circleUrl = "";
    public int memberCount = 0;

    public AppRecommendedVideoCircleInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (null != this.circleId) {
            out.write(this.circleId, 0);
        }

        // circleType is tag 1, so it is written after the guarded circleId and before circleName
        // to keep the tags ascending.
        out.write(this.circleType, 1);
        if (null != this.circleName) {
            out.write(this.circleName, 2);
        }

        if (null != this.circleIcon) {
            out.write(this.circleIcon, 3);
        }

        if (null != this.circleDesc) {
            out.write(this.circleDesc, 4);
        }

        if (null != this.circleUrl) {
            out.write(this.circleUrl, 5);
        }

        out.write(this.memberCount, 6);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.circleId = in.readString(0, false);
        // Missing int tags keep their current values, so a new instance decoded without tags 1 and
        // 6 reports circleType 0 and memberCount 0.
        this.circleType = in.read(this.circleType, 1, false);
        this.circleName = in.readString(2, false);
        this.circleIcon = in.readString(3, false);
        this.circleDesc = in.readString(4, false);
        this.circleUrl = in.readString(5, false);
        this.memberCount = in.read(this.memberCount, 6, false);
    }


}
