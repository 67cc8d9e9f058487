package com.tencent.mtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.base.wup.GuidFetchCallBack;

/**
 * Binder interface of the browser process's GUID: other processes bind BrowserService with
 * ACTION_GUID and ask for it; the answer comes through the callback.
 */
public interface IGuidService extends IInterface {
    String DESCRIPTOR = "com.tencent.mtt.IGuidService";
    int TRANSACTION_FETCH_GUID = IBinder.FIRST_CALL_TRANSACTION;

    void fetchGuid(GuidFetchCallBack callback) throws RemoteException;

    abstract class Stub extends Binder implements IGuidService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in this process, a proxy for another one, null for a null binder. */
        public static IGuidService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGuidService) {
                return (IGuidService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_FETCH_GUID) {
                data.enforceInterface(DESCRIPTOR);
                fetchGuid(GuidFetchCallBack.GuidFetchCallBackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGuidService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void fetchGuid(GuidFetchCallBack callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_FETCH_GUID, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
