package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Reply to a batch of clicked-video reports.
 */
public final class ReportClickedVideosBatchRsp extends JceStruct {
    public int retCode = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, false);
    }
}
