package com.tencent.mtt.browser.account.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.base.account.AccountInfo;

/**
 * Told the result of a token refresh (binder interface, so the refresh may be asked for from
 * another process).
 */
public interface IAccountTokenRefreshListener extends IInterface {
    void onRefreshToken(AccountInfo info, int result) throws RemoteException;

    abstract class Stub extends Binder implements IAccountTokenRefreshListener {
        static final String DESCRIPTOR = "com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener";
        static final int TRANSACTION_onRefreshToken = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountTokenRefreshListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountTokenRefreshListener) {
                return (IAccountTokenRefreshListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onRefreshToken) {
                data.enforceInterface(DESCRIPTOR);
                onRefreshToken((AccountInfo) data.readSerializable(), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountTokenRefreshListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRefreshToken(AccountInfo info, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeSerializable(info);
                    data.writeInt(result);
                    remote.transact(TRANSACTION_onRefreshToken, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
