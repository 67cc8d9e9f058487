package com.tencent.mtt.ui.base;

import android.content.Context;

import com.tencent.mtt.browser.db.pub.McSystemMessageBean;

/** A row of the system message list. */
public abstract class BaseMsgItemView extends BaseContentView {
    public BaseMsgItemView(Context context) {
        super(context);
    }

    public abstract void bindMessage(McSystemMessageBean message);

    public int measureHeight(McSystemMessageBean message) {
        bindMessage(message);
        return measureAtScreenWidth();
    }
}
