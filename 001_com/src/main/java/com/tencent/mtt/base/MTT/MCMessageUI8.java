package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** Message layout 8: title, image and text. */
public final class MCMessageUI8 extends JceStruct {
    public String title = "";
    public String imageUrl = "";
    public String content = "";
    public String jumpUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (title != null) {
            out.write(title, 0);
        }
        if (imageUrl != null) {
            out.write(imageUrl, 1);
        }
        if (content != null) {
            out.write(content, 2);
        }
        if (jumpUrl != null) {
            out.write(jumpUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        title = in.read(title, 0, false);
        imageUrl = in.read(imageUrl, 1, false);
        content = in.read(content, 2, false);
        jumpUrl = in.read(jumpUrl, 3, false);
    }
}
