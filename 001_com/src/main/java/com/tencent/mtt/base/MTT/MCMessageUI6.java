package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** Message layout 6: title, text and image. */
public final class MCMessageUI6 extends JceStruct {
    public String title = "";
    public String content = "";
    public String imageUrl = "";
    public String jumpUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (title != null) {
            out.write(title, 0);
        }
        if (content != null) {
            out.write(content, 1);
        }
        if (imageUrl != null) {
            out.write(imageUrl, 2);
        }
        if (jumpUrl != null) {
            out.write(jumpUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        title = in.read(title, 0, false);
        content = in.read(content, 1, false);
        imageUrl = in.read(imageUrl, 2, false);
        jumpUrl = in.read(jumpUrl, 3, false);
    }
}
