package com.tencent.mtt.browser.share.export.protocol.MTT;

import MTT.UserBase;
import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One slice of a file: file (a), upload key (b), length (c), offset (d), user (e), last-slice flag (f), bytes (g).
 */
public final class FileShareUploadFileReq extends JceStruct {
    public FileShareFileInfo a = null;
    public String b = "";
    public int c = 0;
    public long d = 0L;
    public UserBase e = null;
    public short f = (short) 0;
    public byte[] g = null;

    public FileShareUploadFileReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.a != null) {
            out.write(this.a, 0);
        }
        if (this.b != null) {
            out.write(this.b, 1);
        }
        out.write(this.c, 2);
        out.write(this.d, 3);
        if (this.e != null) {
            out.write(this.e, 4);
        }
        out.write(this.f, 5);
        if (this.g != null) {
            out.write(this.g, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = (FileShareFileInfo) in.read(cache_a, 0, false);
        this.b = in.readString(1, false);
        this.c = in.read(this.c, 2, false);
        this.d = in.read(this.d, 3, false);
        this.e = (UserBase) in.read(cache_e, 4, false);
        this.f = in.read(this.f, 5, false);
        this.g = in.read(cache_g, 6, false);
    }

    static FileShareFileInfo cache_a = new FileShareFileInfo();
    static UserBase cache_e = new UserBase();
    static byte[] cache_g = new byte[]{0};
}
