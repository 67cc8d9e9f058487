package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** Message layout 5: an article with its author. */
public final class MCMessageUI5 extends JceStruct {
    public String title = "";
    public String author = "";
    public String content = "";
    public String imageUrl = "";
    public String jumpUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (title != null) {
            out.write(title, 0);
        }
        if (author != null) {
            out.write(author, 1);
        }
        if (content != null) {
            out.write(content, 2);
        }
        if (imageUrl != null) {
            out.write(imageUrl, 3);
        }
        if (jumpUrl != null) {
            out.write(jumpUrl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        title = in.read(title, 0, false);
        author = in.read(author, 1, false);
        content = in.read(content, 2, false);
        imageUrl = in.read(imageUrl, 3, false);
        jumpUrl = in.read(jumpUrl, 4, false);
    }
}
