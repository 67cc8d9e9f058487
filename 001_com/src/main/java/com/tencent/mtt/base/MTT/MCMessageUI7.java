package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** Message layout 7: a picture (preview and full size). */
public final class MCMessageUI7 extends JceStruct {
    public String previewImageUrl = "";
    public int previewWidth = 0;
    public int previewHeight = 0;
    public String bigImageUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (previewImageUrl != null) {
            out.write(previewImageUrl, 0);
        }
        out.write(previewWidth, 1);
        out.write(previewHeight, 2);
        if (bigImageUrl != null) {
            out.write(bigImageUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        previewImageUrl = in.read(previewImageUrl, 0, false);
        previewWidth = in.read(previewWidth, 1, false);
        previewHeight = in.read(previewHeight, 2, false);
        bigImageUrl = in.read(bigImageUrl, 3, false);
    }
}
