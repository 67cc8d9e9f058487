package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** A message with its sender, as shown in a conversation. */
public final class MCDetailMsg extends JceStruct {
    public MCMessage message = null;
    public MCMessage body = null;
    public MCUserInfo sender = null;
    public PreviewInfo msgInfo = null;
    public int direction = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (message != null) {
            out.write(message, 0);
        }
        if (body != null) {
            out.write(body, 1);
        }
        if (sender != null) {
            out.write(sender, 2);
        }
        if (msgInfo != null) {
            out.write(msgInfo, 3);
        }
        out.write(direction, 4);
    }

    @Override
    public void readFrom(JceInputStream in) {
        message = (MCMessage) in.read(new MCMessage(), 0, false);
        body = (MCMessage) in.read(new MCMessage(), 1, false);
        sender = (MCUserInfo) in.read(new MCUserInfo(), 2, false);
        msgInfo = (PreviewInfo) in.read(new PreviewInfo(), 3, false);
        direction = in.read(direction, 4, false);
    }
}
