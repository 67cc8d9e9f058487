/*
 * Declares a Binder callback that carries a fetched GUID string across processes, in the same
 * shape as an AIDL interface. The receiving side subclasses the stub, which unpacks transaction 1
 * into onGuidFetched. asInterface returns the local object when the binder lives in this process,
 * and otherwise a proxy that marshals the call. Both sides must use the same descriptor string and
 * transaction code.
 */
package com.tencent.mtt.base.wup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GuidFetchCallBack extends IInterface {
    public void onGuidFetched(String guid) throws RemoteException;

    abstract class GuidFetchCallBackStub extends Binder implements GuidFetchCallBack {

        public GuidFetchCallBackStub()
        {
            this.attachInterface(this, "com.tencent.mtt.base.wup.IGuidFetchCallBack");
        }

        /**
         * A null binder yields null, so callers must check the result.
         */
        public static GuidFetchCallBack asInterface(IBinder binder) {
            GuidFetchCallBack callBack;
            if(binder==null) {
                callBack = null;
            }
            else {
                IInterface local = binder.queryLocalInterface("com.tencent.mtt.base.wup.IGuidFetchCallBack");
                if(local == null || !(local instanceof GuidFetchCallBack)) {
                    callBack = new GuidFetchCallBackProxy(binder);
                }
                else {
                    callBack = ((GuidFetchCallBack)local);
                }
            }

            return callBack;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
            boolean result = true;
            switch(code) {
                // Replies with the descriptor string and nothing else.
                case 1598968902: {
                    reply.writeString("com.tencent.mtt.base.wup.IGuidFetchCallBack");
                    break;
                }
                case 1: {
                    // Rejects data that was not written with the matching interface token, which
                    // the proxy writes before the string.
                    data.enforceInterface("com.tencent.mtt.base.wup.IGuidFetchCallBack");
                    this.onGuidFetched(data.readString());
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes fall through to Binder's own handling.
                    result = super.onTransact(code, data, reply, flags);
                }
            }
            return result;
        }

        private static class GuidFetchCallBackProxy implements GuidFetchCallBack {

            private IBinder remote;

            GuidFetchCallBackProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onGuidFetched(String guid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.tencent.mtt.base.wup.IGuidFetchCallBack");
                    data.writeString(guid);

                    // Flags 0 makes the call wait for the reply, so an exception thrown on the
                    // remote side is rethrown here by readException.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {

                    // Both parcels are recycled even if transact throws.
                    reply.recycle();
                    data.recycle();
                }

                return;
            }
        }

    }
}
