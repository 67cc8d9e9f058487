package com.tencent.mtt.browser.share.export.protocol.MTT;

import MTT.UserBase;
import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Announces files to upload (a) for the user (b).
 */
public final class FileShareGetExtractNumReq extends JceStruct {
    public ArrayList<FileShareFileInfo> a = null;
    public UserBase b = null;

    public FileShareGetExtractNumReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.a != null) {
            out.write(this.a, 0);
        }
        if (this.b != null) {
            out.write(this.b, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.a = in.readList(cache_a, 0, false);
        this.b = (UserBase) in.read(cache_b, 1, false);
    }

    static ArrayList<FileShareFileInfo> cache_a = new ArrayList<FileShareFileInfo>();
    static {
        cache_a.add(new FileShareFileInfo());
    }
    static UserBase cache_b = new UserBase();
}
