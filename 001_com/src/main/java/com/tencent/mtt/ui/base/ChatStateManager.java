package com.tencent.mtt.ui.base;

/** Which conversation the user has open (page kind and peer uid), so its pushes need no notice. */
public class ChatStateManager {
    private static ChatStateManager sInstance;
    int currentKind;
    String currentUid;

    public static synchronized ChatStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatStateManager();
        }
        return sInstance;
    }

    public synchronized void setCurrentChat(int kind, String uid) {
        currentKind = kind;
        currentUid = uid;
    }

    public synchronized void clearCurrentChat() {
        currentKind = 0;
        currentUid = null;
    }

    public synchronized boolean isChatting(int kind, String uid) {
        return kind == currentKind && uid != null && uid.equals(currentUid);
    }
}
