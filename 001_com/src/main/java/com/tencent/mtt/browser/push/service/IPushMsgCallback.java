package com.tencent.mtt.browser.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.browser.push.RawPushData;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser process's side of the push connection: the push service hands it each message
 * (one or a batch of one push id) and asks its state. Marshalled across processes by Stub/Proxy.
 */
public interface IPushMsgCallback extends IInterface {
    boolean dispatch(RawPushData data) throws RemoteException;

    boolean dispatchList(int pushId, List<RawPushData> list) throws RemoteException;

    int getState() throws RemoteException;

    abstract class Stub extends Binder implements IPushMsgCallback {
        static final String DESCRIPTOR = "com.tencent.mtt.browser.push.service.IPushMsgCallback";
        static final int TRANSACTION_dispatch = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_dispatchList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushMsgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushMsgCallback) {
                return (IPushMsgCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dispatch: {
                    data.enforceInterface(DESCRIPTOR);
                    RawPushData raw = data.readInt() != 0 ? RawPushData.CREATOR.createFromParcel(data) : null;
                    boolean r = dispatch(raw);
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dispatchList: {
                    data.enforceInterface(DESCRIPTOR);
                    int pushId = data.readInt();
                    ArrayList<RawPushData> list = data.createTypedArrayList(RawPushData.CREATOR);
                    boolean r = dispatchList(pushId, list);
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int r = getState();
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IPushMsgCallback {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean dispatch(RawPushData raw) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (raw != null) {
                        data.writeInt(1);
                        raw.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_dispatch, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean dispatchList(int pushId, List<RawPushData> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pushId);
                    data.writeTypedList(list);
                    remote.transact(TRANSACTION_dispatchList, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
