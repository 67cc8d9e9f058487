package com.tencent.mtt.browser.share.export.protocol.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * After a slice: the file (a), next segment size (b), next offset (c).
 */
public final class FileShareUploadFileRsp extends JceStruct {
    public FileShareFileInfo a = null;
    public long b = 0L;
    public long c = 0L;

    public FileShareUploadFileRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.a != null) {
            out.write(this.a, 0);
        }
        out.write(this.b, 1);
        out.write(this.c, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = (FileShareFileInfo) in.read(cache_a, 0, false);
        this.b = in.read(this.b, 1, false);
        this.c = in.read(this.c, 2, false);
    }

    static FileShareFileInfo cache_a = new FileShareFileInfo();
}
