package com.tencent.mtt.ui.base;

import android.content.Context;

/** Makes the row view of a message type. */
public class MessageItemCreator {
    public MessageItemView create(int type, Context context) {
        return new MessageItemView(context, type);
    }
}
