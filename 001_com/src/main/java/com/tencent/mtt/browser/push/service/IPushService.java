package com.tencent.mtt.browser.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.browser.push.RawPushData;

import java.util.List;

/**
 * The push service as the browser process calls it (PushServiceManager binds it with
 * ACTION_DEFAULT): state changes, cached messages, reports and the callback that receives pushes.
 * Marshalled across processes by Stub/Proxy.
 */
public interface IPushService extends IInterface {
    void forwardData(byte[] payload) throws RemoteException;

    void reconnect() throws RemoteException;

    void notifyMainState(int state, boolean forcible) throws RemoteException;

    List<RawPushData> getRawPushData(int type) throws RemoteException;

    void setCallback(IPushMsgCallback callback) throws RemoteException;

    void setType(int type) throws RemoteException;

    void report(int appId, int msgId, int action, int extra1, int extra2, byte source, String text) throws RemoteException;

    void sendCmd(int cmd) throws RemoteException;

    boolean isConnected() throws RemoteException;

    abstract class Stub extends Binder implements IPushService {
        static final String DESCRIPTOR = "com.tencent.mtt.browser.push.service.IPushService";

        static final int TRANSACTION_forwardData = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_reconnect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyMainState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getRawPushData = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setType = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_report = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendCmd = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushService) {
                return (IPushService) local;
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
                case TRANSACTION_forwardData: {
                    data.enforceInterface(DESCRIPTOR);
                    forwardData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    reconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyMainState: {
                    data.enforceInterface(DESCRIPTOR);
                    notifyMainState(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRawPushData: {
                    data.enforceInterface(DESCRIPTOR);
                    List<RawPushData> r = getRawPushData(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(r);
                    return true;
                }
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    setCallback(IPushMsgCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setType: {
                    data.enforceInterface(DESCRIPTOR);
                    setType(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_report: {
                    data.enforceInterface(DESCRIPTOR);
                    report(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCmd: {
                    data.enforceInterface(DESCRIPTOR);
                    sendCmd(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean r = isConnected();
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IPushService {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void forwardData(byte[] payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(payload);
                    remote.transact(TRANSACTION_forwardData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyMainState(int state, boolean forcible) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    data.writeInt(forcible ? 1 : 0);
                    remote.transact(TRANSACTION_notifyMainState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<RawPushData> getRawPushData(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_getRawPushData, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(RawPushData.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallback(IPushMsgCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setType(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_setType, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void report(int appId, int msgId, int action, int extra1, int extra2, byte source, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(appId);
                    data.writeInt(msgId);
                    data.writeInt(action);
                    data.writeInt(extra1);
                    data.writeInt(extra2);
                    data.writeByte(source);
                    data.writeString(text);
                    remote.transact(TRANSACTION_report, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendCmd(int cmd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(cmd);
                    remote.transact(TRANSACTION_sendCmd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
