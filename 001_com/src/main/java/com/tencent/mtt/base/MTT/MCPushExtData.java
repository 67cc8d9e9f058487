package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** The message centre data of a push. */
public final class MCPushExtData extends JceStruct {
    public int msgCount = 0;
    public String senderUid = "";
    public long msgId = 0;
    public String pushType = "";
    public String type = "";
    public String userId = "";

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(msgCount, 0);
        if (senderUid != null) {
            out.write(senderUid, 1);
        }
        out.write(msgId, 2);
        if (pushType != null) {
            out.write(pushType, 3);
        }
        if (type != null) {
            out.write(type, 4);
        }
        if (userId != null) {
            out.write(userId, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        msgCount = in.read(msgCount, 0, false);
        senderUid = in.read(senderUid, 1, false);
        msgId = in.read(msgId, 2, false);
        pushType = in.read(pushType, 3, false);
        type = in.read(type, 4, false);
        userId = in.read(userId, 5, false);
    }
}
