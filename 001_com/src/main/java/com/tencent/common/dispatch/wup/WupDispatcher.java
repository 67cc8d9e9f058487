package com.tencent.common.dispatch.wup;

import android.os.RemoteException;

import com.tencent.common.push.PushExtraInfo;

import java.util.Map;

/** What other processes ask of the browser process's WUP side. */
public interface WupDispatcher {
    void doLogin(byte type) throws RemoteException;

    void onPushCallback(int pushType, String msg) throws RemoteException;

    void onPushCallbackWithExtra(int pushType, String msg, PushExtraInfo extra) throws RemoteException;

    void statDebugEvent(String event, Map detail) throws RemoteException;

    void userBehaviorStatistics(String action) throws RemoteException;

    void uploadToBeacon(String event, Map detail) throws RemoteException;
}
