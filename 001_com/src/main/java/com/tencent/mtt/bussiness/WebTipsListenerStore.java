/*
 * Keeps a process-wide map from a tips URL to the TipsPushData waiting for that page. When a URL
 * already has an entry, the older entry is evicted, its host data is removed from OperationResHub,
 * and its type-3 task is invalidated by its summary, so each URL keeps only the newest tips
 * active.
 */
package com.tencent.mtt.bussiness;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.push.ui.TipsPushData;
import com.tencent.mtt.operation.res.OperationResHub;

import java.util.ArrayList;
import java.util.HashMap;

public class WebTipsListenerStore {

    private HashMap<String, TipsPushData> listeners = new HashMap<>();
    /**
     * Created lazily on the first getInstance call.
     */
    private static WebTipsListenerStore instance;

    public static WebTipsListenerStore getInstance() {
        if (instance == null) {
            instance = new WebTipsListenerStore();
        }
        return instance;
    }

    private WebTipsListenerStore() {
    }


    /**
     * putListener and removeListener are synchronized on the store, but getListener is not.
     */
    public synchronized void putListener(String key, TipsPushData listener) {

        LogUtils.d("WebTipsPageListenerStor","存储新的listener " + " key ： "+ key + "  mlistener : " + listener);

        // On a duplicate key, the host data and task id removed come from the replaced listener.
        if (listeners.containsKey(key)) {
            TipsPushData old = listeners.get(key);
            removeListener(key);

            OperationResHub.getInstance().removeTipsData(UrlUtils.getHost(old.tipsMsg.url),old);
            ArrayList<String> ids = new ArrayList<>();
            ids.add(old.summary);
            OperationResHub.getInstance().invalidateTasks(3, ids);
        }
        listeners.put(key, listener);
    }

    public TipsPushData getListener(String key) {

        // Returns null when the key is absent.
        return listeners.containsKey(key) ? listeners.get(key) : null;
    }

    public synchronized void removeListener(String key) {


        // The log looks up the current entry before it is removed, so it shows what is being
        // deleted.
        LogUtils.d("WebTipsPageListenerStor","删除一个listener " + " key ： "+ key + " listener:  " + getListener(key));

        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }


    }
}
