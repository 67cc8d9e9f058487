/*
 * Wraps a single circle id as JCE tag 0, written unguarded and read as required.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GetCircleInfoReq extends JceStruct {
    public String circleId = "";

    public GetCircleInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.circleId, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.circleId = in.readString(0, true);
    }
}
