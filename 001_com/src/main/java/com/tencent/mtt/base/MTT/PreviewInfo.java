package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** A conversation in the message list. */
public final class PreviewInfo extends JceStruct {
    public int type = 0;
    public String userId = "";
    public String accountId = "";
    public String avatarUrl = "";
    public boolean canReply = false;
    public int unreadCount = 0;
    public String name = "";
    public String content = "";
    public long timeStamp = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(type, 0);
        if (userId != null) {
            out.write(userId, 1);
        }
        if (accountId != null) {
            out.write(accountId, 2);
        }
        if (avatarUrl != null) {
            out.write(avatarUrl, 3);
        }
        out.write(canReply, 4);
        out.write(unreadCount, 5);
        if (name != null) {
            out.write(name, 6);
        }
        if (content != null) {
            out.write(content, 7);
        }
        out.write(timeStamp, 8);
    }

    @Override
    public void readFrom(JceInputStream in) {
        type = in.read(type, 0, false);
        userId = in.read(userId, 1, false);
        accountId = in.read(accountId, 2, false);
        avatarUrl = in.read(avatarUrl, 3, false);
        canReply = in.read(canReply, 4, false);
        unreadCount = in.read(unreadCount, 5, false);
        name = in.read(name, 6, false);
        content = in.read(content, 7, false);
        timeStamp = in.read(timeStamp, 8, false);
    }
}
