package com.tencent.mtt.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.push.NewMessageCenterImp;

/**
 * The message centre's main page kind: it listens to the message centre while it exists, and its
 * presenter hands it the loaded data (T). callback is set when the page was opened by one that
 * waits for its result.
 */
public abstract class MessageCenterBasePage<T, U> extends BasePage<T, U> implements NewMessageCenterImp.MessageListener {
    protected boolean callback;
    private String subTitle;

    public MessageCenterBasePage(Context context, FrameLayout.LayoutParams params, TempLayerContainer container, U presenter, Bundle extras) {
        super(context, params, container, presenter, extras);
        NewMessageCenterImp.getInstance().addListener(this);
    }

    public void setTitleText(String title) {
        setPageTitle(title);
    }

    public void setSubTitleText(String text) {
        subTitle = text;
    }

    public String getSubTitleText() {
        return subTitle;
    }

    /** The presenter's answer: type, the data (null when the request failed) and how it was loaded. */
    public void onDataLoaded(int type, T data, int loadType) {
    }

    @Override
    public boolean onPushReceived(MCPushExtData data) {
        return false;
    }

    @Override
    public void onMessagesChanged(int from) {
    }

    /** A new system message; true when the page showed it. */
    public boolean onSystemMessageReceived(McSystemMessageBean message) {
        return false;
    }

    /** Deletes every message the page lists. */
    public void clearAllMessages() {
    }

    @Override
    public void destroy() {
        NewMessageCenterImp.getInstance().removeListener(this);
        super.destroy();
    }
}
