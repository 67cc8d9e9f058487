package com.tencent.mtt.browser.share.export.protocol.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Upload key (a), result (b), segment size (c), files (e).
 */
public final class FileShareGetExtractNumRsp extends JceStruct {
    public String a = "";
    public int b = 0;
    public long c = 0L;
    public long d = 0L;
    public ArrayList<FileShareFileInfo> e = null;

    public FileShareGetExtractNumRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.a != null) {
            out.write(this.a, 0);
        }
        out.write(this.b, 1);
        out.write(this.c, 2);
        out.write(this.d, 3);
        if (this.e != null) {
            out.write(this.e, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.readString(0, false);
        this.b = in.read(this.b, 1, false);
        this.c = in.read(this.c, 2, false);
        this.d = in.read(this.d, 3, false);
        this.e = in.readList(cache_e, 4, false);
    }

    static ArrayList<FileShareFileInfo> cache_e = new ArrayList<FileShareFileInfo>();
    static {
        cache_e.add(new FileShareFileInfo());
    }
}
