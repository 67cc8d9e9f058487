package com.tencent.mtt.browser.share.export.protocol.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * A file to upload: name (a), MD5 (b), download url once uploaded (c), length (d), total length (e).
 */
public final class FileShareFileInfo extends JceStruct {
    public String a = "";
    public String b = "";
    public String c = "";
    public long d = 0L;
    public long e = 0L;

    public FileShareFileInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.a != null) {
            out.write(this.a, 0);
        }
        if (this.b != null) {
            out.write(this.b, 1);
        }
        if (this.c != null) {
            out.write(this.c, 2);
        }
        out.write(this.d, 3);
        out.write(this.e, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.readString(0, false);
        this.b = in.readString(1, false);
        this.c = in.readString(2, false);
        this.d = in.read(this.d, 3, false);
        this.e = in.read(this.e, 4, false);
    }
}
