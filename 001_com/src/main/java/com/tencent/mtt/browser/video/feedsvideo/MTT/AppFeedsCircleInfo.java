/*
 * Carries four circle strings as JCE tags 0 to 3, all optional on both sides, so a stream with
 * none of these tags still decodes without error.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AppFeedsCircleInfo extends JceStruct {
    public String circleId = "";
    public String circleName = "";
    public String circleIcon = "";
    public String circleDesc = "";

    public AppFeedsCircleInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // A null field is left out of the output rather than written, which readFrom accepts
        // because none of its reads are required.
        if (null != this.circleId) {
            out.write(this.circleId, 0);
        }

        if (null != this.circleName) {
            out.write(this.circleName, 1);
        }

        if (null != this.circleIcon) {
            out.write(this.circleIcon, 2);
        }

        if (null != this.circleDesc) {
            out.write(this.circleDesc, 3);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.circleId = in.readString(0, false);
        this.circleName = in.readString(1, false);
        this.circleIcon = in.readString(2, false);
        this.circleDesc = in.readString(3, false);
    }
}
