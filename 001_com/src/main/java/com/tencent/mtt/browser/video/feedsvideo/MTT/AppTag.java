/*
 * Encodes a tag name as required JCE tag 0 and an optional URL as tag 1.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AppTag extends JceStruct {
    public String tagName = "";
    public String url = "";

    public AppTag() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // tagName is written unguarded because readFrom requires tag 0.
        out.write(this.tagName, 0);
        if (null != this.url) {
            out.write(this.url, 1);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.tagName = in.readString(0, true);
        this.url = in.readString(1, false);
    }
}
