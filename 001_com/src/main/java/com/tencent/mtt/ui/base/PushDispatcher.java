package com.tencent.mtt.ui.base;

import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.push.NewMessageCenterImp;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a message centre push to the open list pages and to the message centre's listeners (its
 * main page). A push with a count of 0 tells them the messages were read.
 */
public class PushDispatcher {
    private static PushDispatcher sInstance;
    private final CopyOnWriteArrayList<PageCallback> pages = new CopyOnWriteArrayList<PageCallback>();

    public static synchronized PushDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new PushDispatcher();
        }
        return sInstance;
    }

    public void register(PageCallback page) {
        if (page != null && !pages.contains(page)) {
            pages.add(page);
        }
    }

    public void unregister(PageCallback page) {
        pages.remove(page);
    }

    /** True when a page or listener took the push. */
    public boolean dispatch(MCPushExtData data) {
        boolean handled = false;
        for (PageCallback page : pages) {
            if (page.onPushMsg(data)) {
                handled = true;
            }
        }
        if (NewMessageCenterImp.getInstance().notifyListeners(data)) {
            handled = true;
        }
        return handled;
    }
}
