/*
 * Holds a circle lookup result as JCE tags 0 to 4. All five are written unconditionally and all
 * are required by readFrom, so a stream missing any of them fails to decode.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GetCircleInfoRsp extends JceStruct {
    public int retCode = 0;
    public String errMsg = "";
    public long userCount = 0L;
    public String circleName = "";
    public String circleIcon = "";

    public GetCircleInfoRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        out.write(this.errMsg, 1);
        out.write(this.userCount, 2);
        out.write(this.circleName, 3);
        out.write(this.circleIcon, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        // Reads follow ascending tag order to match writeTo, and each uses the required form.
        this.retCode = in.read(this.retCode, 0, true);
        this.errMsg = in.readString(1, true);
        this.userCount = in.read(this.userCount, 2, true);
        this.circleName = in.readString(3, true);
        this.circleIcon = in.readString(4, true);
    }
}
