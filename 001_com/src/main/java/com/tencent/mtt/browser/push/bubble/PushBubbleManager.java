package com.tencent.mtt.browser.push.bubble;

import com.tencent.mtt.browser.push.facade.PushBubbleData;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bubbles pushes put on quick links: the newest one per app is kept until it expires, and
 * the listeners (the start page) hear each new one.
 */
public class PushBubbleManager {
    /** Told of each bubble a push brings. */
    public interface BubbleListener {
        void onBubble(PushBubbleData data);
    }

    private static PushBubbleManager sInstance;
    final ArrayList<PushBubbleData> bubbles = new ArrayList<PushBubbleData>();
    final CopyOnWriteArrayList<BubbleListener> listeners = new CopyOnWriteArrayList<BubbleListener>();

    public static synchronized PushBubbleManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushBubbleManager();
        }
        return sInstance;
    }

    /** Keeps the bubble in place of the app's earlier one. */
    public synchronized void addData(PushBubbleData data) {
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            PushBubbleData old = bubbles.get(i);
            if (old.appId == data.appId || old.isExpired()) {
                bubbles.remove(i);
            }
        }
        bubbles.add(data);
    }

    /** The app's bubble while it has not expired. */
    public synchronized PushBubbleData getData(int appId) {
        for (PushBubbleData data : bubbles) {
            if (data.appId == appId && !data.isExpired()) {
                return data;
            }
        }
        return null;
    }

    public synchronized void removeData(int appId) {
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            if (bubbles.get(i).appId == appId) {
                bubbles.remove(i);
            }
        }
    }

    public void notifyData(PushBubbleData data) {
        for (BubbleListener l : listeners) {
            l.onBubble(data);
        }
    }

    public void addListener(BubbleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BubbleListener listener) {
        listeners.remove(listener);
    }
}
