package com.tencent.mtt.browser.share.export.protocol.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A shared image sent to a bound device.
 */
public final class MessageImage extends JceStruct {
    public String title = "";
    public String url = "";

    public MessageImage() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.url != null) {
            out.write(this.url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.url = in.readString(1, false);
    }
}
