/*
 * A lazily created singleton that routes incoming push messages. Messages with versionB 1 or 2 are
 * stored through PushCacheDBHelper. Other messages whose msgFlags lie outside 100 to 999 switch
 * off that value's push state in PushAppInfoManager, and the rest are ignored. It also deletes
 * stored messages by app id and passes a message on to any registered callbacks.
 */
package com.tencent.mtt.browser.push.cache;

import com.tencent.mtt.browser.push.facade.PushMessage;
import com.tencent.mtt.browser.push.facade.PushMsgCallback;
import com.tencent.mtt.browser.push.ui.PushAppInfoManager;

import java.util.Set;

public class BubbleMsgManager {

    private Set<PushMsgCallback> listeners = null;
    private PushCacheDBHelper dbHelper = new PushCacheDBHelper();

    private static BubbleMsgManager instance = null;

    /**
     * The null check is repeated inside the lock so that two threads racing on the first call do
     * not each construct an instance.
     */
    public static BubbleMsgManager getInstance() {
        if (instance == null) {
            synchronized (BubbleMsgManager.class) {
                if (instance == null) {
                    instance = new BubbleMsgManager();
                }
            }
        }
        return instance;
    }

    private BubbleMsgManager() {

    }

    public void deletePushMsgs(int id) {
        dbHelper.deletePushMsgs(id);
    }

    public void handlePush(PushMessage msg) {
        if (msg.versionB == 1 || msg.versionB == 2) {
            dbHelper.savePushMsg(msg);
        } else if (msg.msgFlags < 100 || msg.msgFlags > 999) {
            PushAppInfoManager.getInstance().updateAppPushState(msg.msgFlags, false);
        }
    }

    public void notifyListeners(PushMessage msg) {
        // While listeners is null, no callback runs and the message is dropped.
        if (listeners != null) {
            for (PushMsgCallback call : listeners) {
                call.onPushMessage(msg);
            }
        }
    }
}
