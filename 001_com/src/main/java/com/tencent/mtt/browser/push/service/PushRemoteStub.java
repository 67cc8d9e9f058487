package com.tencent.mtt.browser.push.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.mtt.browser.push.RawPushData;

import java.util.List;

/**
 * Everything the push service's binder offers. Its Stub is the binder the service returns from
 * onBind: it answers the browser's IPushService calls with these operations.
 */
public interface PushRemoteStub {
    boolean setGuid(byte[] guid) throws RemoteException;

    void requestPushData() throws RemoteException;

    void checkConnection() throws RemoteException;

    void addFeedback(int appId, int msgId, byte result) throws RemoteException;

    void setServers(List<String> servers) throws RemoteException;

    void setBrowserState(int state, boolean isForcible) throws RemoteException;

    void setDispatcher(IPushMsgCallback dispatcher) throws RemoteException;

    RawPushData getCachedMsg(int appId) throws RemoteException;

    RawPushData peekCachedMsg(int appId) throws RemoteException;

    List<RawPushData> getCachedMsgList(int appId) throws RemoteException;

    void clearCachePageNotifyMsg(int msgId) throws RemoteException;

    void reportEvent(int pushType, int pushId, int channel, int phoneType, int error, byte result, String isp);

    void removeCachedMsg(int appId) throws RemoteException;

    void addFeedbacks(int[] appIds, int[] msgIds, byte[] results) throws RemoteException;

    boolean reportDirectUrl(String directUrl) throws RemoteException;

    boolean flushLogs(String param) throws RemoteException;

    void clearHeadsupNotification(int appId, int msgId) throws RemoteException;

    void cancelForegroundNotification() throws RemoteException;

    Bundle getScreenStateBundle() throws RemoteException;

    void showNotificationWithIcon(int placeId, int notifyId, boolean localNotification, int pushType, String iconUrl,
                                  String contentTitle, String contentText, String tickerText, String jumpUrl);

    void cancelNotification(int placeId, int notifyId);

    boolean isBrowserActive();

    /** Answers the browser's IPushService calls with the service's own operations. */
    abstract class Stub extends IPushService.Stub implements PushRemoteStub {
        /** The browser hands over its GUID. */
        @Override
        public void forwardData(byte[] data) throws RemoteException {
            setGuid(data);
        }

        @Override
        public void reconnect() throws RemoteException {
            PushRemoteServiceBase service = PushRemoteServiceBase.getInstance();
            if (service != null) {
                service.requestReconnect();
            }
        }

        @Override
        public void notifyMainState(int state, boolean forcible) throws RemoteException {
            setBrowserState(state, forcible);
        }

        @Override
        public List<RawPushData> getRawPushData(int type) throws RemoteException {
            return getCachedMsgList(type);
        }

        @Override
        public void setCallback(IPushMsgCallback callback) throws RemoteException {
            setDispatcher(callback);
        }

        /** A type the browser waits for: the service asks the server at once. */
        @Override
        public void setType(int type) throws RemoteException {
            requestPushData();
        }

        @Override
        public void report(int appId, int msgId, int action, int extra1, int extra2, byte source, String text)
                throws RemoteException {
            reportEvent(appId, msgId, action, extra1, extra2, source, text);
        }

        /** Drops the shown notification of the message id. */
        @Override
        public void sendCmd(int msgId) throws RemoteException {
            clearCachePageNotifyMsg(msgId);
        }

        @Override
        public boolean isConnected() throws RemoteException {
            PushRemoteServiceBase service = PushRemoteServiceBase.getInstance();
            return service != null && service.isConnected();
        }
    }
}
