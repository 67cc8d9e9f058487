package com.tencent.mtt;

import android.os.RemoteException;

import com.tencent.mtt.base.wup.GuidFetchCallBack;
import com.tencent.mtt.base.wup.GuidManager;

/**
 * The browser process's side of IGuidService: answers at once with a valid GUID, or once the
 * GUID manager has one.
 */
public class GuidBinder extends IGuidService.Stub {

    @Override
    public void fetchGuid(final GuidFetchCallBack callback) throws RemoteException {
        if (callback == null) {
            return;
        }
        final GuidManager manager = GuidManager.getInstance();
        if (manager.isGuidValid()) {
            callback.onGuidFetched(manager.getGuidHex());
            return;
        }
        manager.addGuidListener(new GuidManager.GuidChangeListener() {
            private boolean answered = false;

            @Override
            public void onGuidChanged(boolean z) {
                if (!answered && manager.isGuidValid()) {
                    answered = true;
                    try {
                        callback.onGuidFetched(manager.getGuidHex());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
