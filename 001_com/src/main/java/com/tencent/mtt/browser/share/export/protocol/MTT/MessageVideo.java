package com.tencent.mtt.browser.share.export.protocol.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A shared video sent to a bound device, with the play position and length in seconds.
 */
public final class MessageVideo extends JceStruct {
    public String title = "";
    public String url = "";
    public String description = "";
    public String videoUrl = "";
    public int seconds = 0;
    public int totalSeconds = 0;

    public MessageVideo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.url != null) {
            out.write(this.url, 1);
        }
        if (this.description != null) {
            out.write(this.description, 2);
        }
        if (this.videoUrl != null) {
            out.write(this.videoUrl, 3);
        }
        out.write(this.seconds, 4);
        out.write(this.totalSeconds, 5);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.url = in.readString(1, false);
        this.description = in.readString(2, false);
        this.videoUrl = in.readString(3, false);
        this.seconds = in.read(this.seconds, 4, false);
        this.totalSeconds = in.read(this.totalSeconds, 5, false);
    }
}
