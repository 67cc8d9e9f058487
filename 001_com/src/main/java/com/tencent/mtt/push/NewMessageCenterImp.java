package com.tencent.mtt.push;

import android.os.Binder;

import com.taf.JceUtil;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ui.base.PushDispatcher;
import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.base.account.facade.INewMessageCenter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message centre's hub: its push messages (app id 170902) are decoded here, counted as unread
 * and handed to the pages listening; the message pages tell it of changes so the others refresh.
 * It is also the binder BrowserService hands out for ACTION_MESSAGE_CENTER.
 */
public class NewMessageCenterImp extends Binder implements INewMessageCenter {
    static final String TAG = "NewMessageCenterImp";

    /** A message centre page: hears new pushes and changes made elsewhere. */
    public interface MessageListener {
        boolean onPushReceived(MCPushExtData data);

        void onMessagesChanged(int from);
    }

    private static NewMessageCenterImp sInstance;
    final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
    volatile int unreadCount;
    volatile int lastSignResult;
    volatile boolean inited;

    public static synchronized NewMessageCenterImp getInstance() {
        if (sInstance == null) {
            sInstance = new NewMessageCenterImp();
        }
        return sInstance;
    }

    @Override
    public void init() {
        inited = true;
    }

    public void addListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** A push of the message centre: counted unread unless a listening page took it. */
    @Override
    public void handlePushMessage(byte[] data, int appId, int msgId) {
        MCPushExtData ext = JceUtil.parseRawData(MCPushExtData.class, data);
        if (ext == null) {
            LogUtils.d(TAG, "bad message centre push " + appId + "/" + msgId);
            return;
        }
        if (!PushDispatcher.getInstance().dispatch(ext)) {
            unreadCount += Math.max(1, ext.msgCount);
        }
    }

    /** Gives a push to the listening pages; true when one took it. */
    public boolean notifyListeners(MCPushExtData ext) {
        boolean handled = false;
        for (MessageListener l : listeners) {
            if (l.onPushReceived(ext)) {
                handled = true;
            }
        }
        return handled;
    }

    /** The server's answer to signing the messages read; 0 means they are read now. */
    public void handleSignResult(int result) {
        lastSignResult = result;
        if (result == 0) {
            unreadCount = 0;
        }
    }

    public int getLastSignResult() {
        return lastSignResult;
    }

    /** A page changed the messages: the others reload. */
    public void notifyOthers(int from) {
        for (MessageListener l : listeners) {
            l.onMessagesChanged(from);
        }
    }
}
