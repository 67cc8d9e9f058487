package com.tencent.mtt.browser.push.service.receiver;

import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.service.IPushMsgCallback;

import java.util.List;

/**
 * The browser's receiver of pushes, registered on the push service as its callback: the
 * service's dispatch calls reach onReceivePush / onReceivePushList, its state query getMainState.
 */
public abstract class AbsPushMsgReceiver extends IPushMsgCallback.Stub {
    public abstract boolean onReceivePush(RawPushData pushData);

    public abstract boolean onReceivePushList(int pushType, List<RawPushData> list);

    public abstract int getMainState();

    public abstract boolean handleBundle(Bundle bundle) throws RemoteException;

    public abstract boolean isBrowserActive() throws RemoteException;

    @Override
    public boolean dispatch(RawPushData data) throws RemoteException {
        return onReceivePush(data);
    }

    @Override
    public boolean dispatchList(int pushId, List<RawPushData> list) throws RemoteException {
        return onReceivePushList(pushId, list);
    }

    @Override
    public int getState() throws RemoteException {
        return getMainState();
    }
}
