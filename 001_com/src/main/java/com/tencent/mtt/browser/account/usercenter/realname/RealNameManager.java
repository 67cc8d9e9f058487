package com.tencent.mtt.browser.account.usercenter.realname;

import android.support.annotation.NonNull;

import com.tencent.mtt.base.account.facade.RealNameService;

import java.util.ArrayList;

/**
 * Holds who waits for the real-name page's outcome and tells them once (code 0 verified, any
 * other code failed); accounts verified in this run are remembered by their browser id.
 */
public class RealNameManager {
    private static final RealNameManager sInstance = new RealNameManager();

    private final ArrayList<RealNameService.Callback> listeners = new ArrayList<RealNameService.Callback>();
    private final ArrayList<String> verified = new ArrayList<String>();

    public static RealNameManager getInstance() {
        return sInstance;
    }

    public void addListener(@NonNull RealNameService.Callback listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(RealNameService.Callback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(int code, String message) {
        ArrayList<RealNameService.Callback> copy;
        synchronized (listeners) {
            copy = new ArrayList<RealNameService.Callback>(listeners);
            listeners.clear();
        }
        for (RealNameService.Callback listener : copy) {
            if (code == 0) {
                listener.onSuccess();
            } else {
                listener.onFailure(code, message == null ? "" : message);
            }
        }
    }

    public void setVerified(String qbId) {
        synchronized (verified) {
            if (qbId != null && !verified.contains(qbId)) {
                verified.add(qbId);
            }
        }
    }

    public boolean isVerified(String qbId) {
        synchronized (verified) {
            return qbId != null && verified.contains(qbId);
        }
    }
}
