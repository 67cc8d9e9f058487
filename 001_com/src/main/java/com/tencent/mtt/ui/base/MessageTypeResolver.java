package com.tencent.mtt.ui.base;

import com.tencent.mtt.base.MTT.MCDetailMsg;

/** The row type of a message: its message type, 0 when it has none. */
public class MessageTypeResolver {
    public static Integer resolve(MCDetailMsg msg) {
        return msg != null && msg.message != null ? msg.message.type : 0;
    }
}
