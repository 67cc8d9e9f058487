package com.tencent.mtt.browser.account.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.base.account.AccountInfo;

/**
 * The account service as other processes reach it through BrowserService's binder
 * (action com.tencent.mtt.ACTION_ACCOUNT): token refresh, the signed-in and auth accounts and
 * sign-in listeners.
 */
public interface IAccountRemoteService extends IInterface {
    boolean refreshToken(AccountInfo info, IAccountTokenRefreshListener listener) throws RemoteException;

    AccountInfo getAuthUserInfo(int appId) throws RemoteException;

    AccountInfo getAuthUserInfoByUin(String uin, int appId) throws RemoteException;

    AccountInfo getCurrentUserInfo() throws RemoteException;

    void addUIListener(String id, InnerUserLoginListener listener) throws RemoteException;

    void removeUIListenerPost(String id, InnerUserLoginListener listener) throws RemoteException;

    void removeUIListener(String id, InnerUserLoginListener listener) throws RemoteException;

    boolean isUserLogined() throws RemoteException;

    abstract class Stub extends Binder implements IAccountRemoteService {
        static final String DESCRIPTOR = "com.tencent.mtt.browser.account.service.IAccountRemoteService";
        static final int T_REFRESH_TOKEN = IBinder.FIRST_CALL_TRANSACTION;
        static final int T_GET_AUTH_USER_INFO = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int T_GET_AUTH_USER_INFO_BY_UIN = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int T_GET_CURRENT_USER_INFO = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int T_ADD_UI_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int T_REMOVE_UI_LISTENER_POST = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int T_REMOVE_UI_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int T_IS_USER_LOGINED = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountRemoteService) {
                return (IAccountRemoteService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < T_REFRESH_TOKEN || code > T_IS_USER_LOGINED) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case T_REFRESH_TOKEN: {
                    AccountInfo info = (AccountInfo) data.readSerializable();
                    boolean ret = refreshToken(info, IAccountTokenRefreshListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    break;
                }
                case T_GET_AUTH_USER_INFO: {
                    AccountInfo info = getAuthUserInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeSerializable(info);
                    break;
                }
                case T_GET_AUTH_USER_INFO_BY_UIN: {
                    String uin = data.readString();
                    AccountInfo info = getAuthUserInfoByUin(uin, data.readInt());
                    reply.writeNoException();
                    reply.writeSerializable(info);
                    break;
                }
                case T_GET_CURRENT_USER_INFO: {
                    AccountInfo info = getCurrentUserInfo();
                    reply.writeNoException();
                    reply.writeSerializable(info);
                    break;
                }
                case T_IS_USER_LOGINED: {
                    boolean ret = isUserLogined();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    break;
                }
                default: {
                    String id = data.readString();
                    InnerUserLoginListener listener = InnerUserLoginListener.Stub.asInterface(data.readStrongBinder());
                    if (code == T_ADD_UI_LISTENER) {
                        addUIListener(id, listener);
                    } else if (code == T_REMOVE_UI_LISTENER_POST) {
                        removeUIListenerPost(id, listener);
                    } else {
                        removeUIListener(id, listener);
                    }
                    reply.writeNoException();
                    break;
                }
            }
            return true;
        }

        private static class Proxy implements IAccountRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static AccountInfo readInfo(Parcel reply) {
                try {
                    return (AccountInfo) reply.readSerializable();
                } finally {
                    reply.recycle();
                }
            }

            private static boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean refreshToken(AccountInfo info, IAccountTokenRefreshListener listener) throws RemoteException {
                Parcel data = start();
                data.writeSerializable(info);
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                return readBoolean(call(T_REFRESH_TOKEN, data));
            }

            @Override
            public AccountInfo getAuthUserInfo(int appId) throws RemoteException {
                Parcel data = start();
                data.writeInt(appId);
                return readInfo(call(T_GET_AUTH_USER_INFO, data));
            }

            @Override
            public AccountInfo getAuthUserInfoByUin(String uin, int appId) throws RemoteException {
                Parcel data = start();
                data.writeString(uin);
                data.writeInt(appId);
                return readInfo(call(T_GET_AUTH_USER_INFO_BY_UIN, data));
            }

            @Override
            public AccountInfo getCurrentUserInfo() throws RemoteException {
                return readInfo(call(T_GET_CURRENT_USER_INFO, start()));
            }

            @Override
            public boolean isUserLogined() throws RemoteException {
                return readBoolean(call(T_IS_USER_LOGINED, start()));
            }

            @Override
            public void addUIListener(String id, InnerUserLoginListener listener) throws RemoteException {
                listenerCall(T_ADD_UI_LISTENER, id, listener);
            }

            @Override
            public void removeUIListenerPost(String id, InnerUserLoginListener listener) throws RemoteException {
                listenerCall(T_REMOVE_UI_LISTENER_POST, id, listener);
            }

            @Override
            public void removeUIListener(String id, InnerUserLoginListener listener) throws RemoteException {
                listenerCall(T_REMOVE_UI_LISTENER, id, listener);
            }

            private void listenerCall(int code, String id, InnerUserLoginListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(id);
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                call(code, data).recycle();
            }
        }
    }
}
