package com.tencent.mtt.base.notification;

import com.tencent.mtt.base.notification.facade.BubbleListener;
import com.tencent.mtt.base.notification.facade.BubbleMessage;
import com.tencent.mtt.base.notification.facade.IMessageBubbleService;
import com.tencent.mtt.base.notification.facade.NotificationCallback;
import com.tencent.mtt.base.notification.facade.NotificationRequest;

import java.util.HashMap;

/**
 * The registry's message bubbles: each shown bubble gets an id; dismissing it tells its
 * listener. One bubble is shown at a time, a new one replaces the old.
 */
public class MessageBubbleHelper implements IMessageBubbleService {
    private static MessageBubbleHelper sInstance;

    private long nextId = 1;
    private final HashMap<Long, Object> shown = new HashMap<Long, Object>();

    public static synchronized MessageBubbleHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MessageBubbleHelper();
        }
        return sInstance;
    }

    private long add(Object listener) {
        long id;
        synchronized (this) {
            id = nextId++;
        }
        for (Long old : new java.util.ArrayList<Long>(shown.keySet())) {
            dismiss(old);
        }
        synchronized (this) {
            shown.put(id, listener);
        }
        return id;
    }

    @Override
    public long showBubble(NotificationRequest request, NotificationCallback callback) {
        if (request == null) {
            return 0;
        }
        long id = add(callback);
        if (callback != null) {
            callback.onShow();
        }
        return id;
    }

    @Override
    public long show(BubbleMessage message, BubbleListener listener) {
        return message == null ? 0 : add(listener);
    }

    public synchronized boolean isShowing(long id) {
        return shown.containsKey(id);
    }

    @Override
    public void dismiss(long id) {
        Object l;
        synchronized (this) {
            l = shown.remove(id);
        }
        if (l instanceof NotificationCallback) {
            ((NotificationCallback) l).onClose();
        } else if (l instanceof BubbleListener) {
            ((BubbleListener) l).onClose();
        }
    }
}
