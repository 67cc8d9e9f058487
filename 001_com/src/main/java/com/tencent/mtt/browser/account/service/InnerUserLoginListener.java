package com.tencent.mtt.browser.account.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Told when a sign-in ends (binder interface, so a listener may live in another process). */
public interface InnerUserLoginListener extends IInterface {
    void onLoginSuccess() throws RemoteException;

    void onLoginFailed(int errCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements InnerUserLoginListener {
        static final String DESCRIPTOR = "com.tencent.mtt.browser.account.service.InnerUserLoginListener";
        static final int TRANSACTION_onLoginSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onLoginFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InnerUserLoginListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof InnerUserLoginListener) {
                return (InnerUserLoginListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onLoginSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onLoginSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLoginFailed:
                    data.enforceInterface(DESCRIPTOR);
                    onLoginFailed(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements InnerUserLoginListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onLoginSuccess() throws RemoteException {
                call(TRANSACTION_onLoginSuccess, 0, null, false);
            }

            @Override
            public void onLoginFailed(int errCode, String message) throws RemoteException {
                call(TRANSACTION_onLoginFailed, errCode, message, true);
            }

            private void call(int code, int errCode, String message, boolean withArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withArgs) {
                        data.writeInt(errCode);
                        data.writeString(message);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
