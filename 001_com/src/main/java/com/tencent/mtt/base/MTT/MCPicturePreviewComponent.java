package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** A picture preview of a message. */
public final class MCPicturePreviewComponent extends JceStruct {
    public String imageUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (imageUrl != null) {
            out.write(imageUrl, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        imageUrl = in.read(imageUrl, 0, false);
    }
}
