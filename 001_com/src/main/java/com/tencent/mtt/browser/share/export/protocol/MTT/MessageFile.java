package com.tencent.mtt.browser.share.export.protocol.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A shared file sent to a bound device.
 */
public final class MessageFile extends JceStruct {
    public String title = "";
    public String url = "";
    public long lastModified = 0L;
    public long fileSize = 0L;
    public String fileType = "";

    public MessageFile() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.url != null) {
            out.write(this.url, 1);
        }
        out.write(this.lastModified, 2);
        out.write(this.fileSize, 3);
        if (this.fileType != null) {
            out.write(this.fileType, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.url = in.readString(1, false);
        this.lastModified = in.read(this.lastModified, 2, false);
        this.fileSize = in.read(this.fileSize, 3, false);
        this.fileType = in.readString(4, false);
    }
}
