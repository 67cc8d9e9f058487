/*
 * Holds a play-URL result as four JCE tags. All four are written every time, but readFrom requires
 * only tags 0 to 2, so fileSize may be absent.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GetCdnPlayUrlRsp extends JceStruct {
    public int retCode = 0;
    public String playUrl = "";
    public long expireTime = 0L;
    public long fileSize = 0L;

    public GetCdnPlayUrlRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.retCode, 0);
        out.write(this.playUrl, 1);
        out.write(this.expireTime, 2);
        out.write(this.fileSize, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, true);
        this.playUrl = in.readString(1, true);
        this.expireTime = in.read(this.expireTime, 2, true);
        // A missing tag 3 keeps fileSize at its current value, which is 0 for a new instance.
        this.fileSize = in.read(this.fileSize, 3, false);
    }
}
