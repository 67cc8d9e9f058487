package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** Message layout 2: header, title, text and picture preview. */
public final class MCMessageUI2 extends JceStruct {
    public String title = "";
    public String content = "";
    public MCHeaderInfoComponent header = null;
    public MCPicturePreviewComponent preview = null;
    public String jumpUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (title != null) {
            out.write(title, 0);
        }
        if (content != null) {
            out.write(content, 1);
        }
        if (header != null) {
            out.write(header, 2);
        }
        if (preview != null) {
            out.write(preview, 3);
        }
        if (jumpUrl != null) {
            out.write(jumpUrl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        title = in.read(title, 0, false);
        content = in.read(content, 1, false);
        header = (MCHeaderInfoComponent) in.read(new MCHeaderInfoComponent(), 2, false);
        preview = (MCPicturePreviewComponent) in.read(new MCPicturePreviewComponent(), 3, false);
        jumpUrl = in.read(jumpUrl, 4, false);
    }
}
