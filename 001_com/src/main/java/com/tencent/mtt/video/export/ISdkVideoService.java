package com.tencent.mtt.video.export;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The shared video service SDK clients bind to: it keeps one active client and takes over a
 * player's video when a client hands it on.
 */
public interface ISdkVideoService extends IInterface {

    void registClient(ISdkVideoClient client, int version) throws RemoteException;

    void unRegistClient() throws RemoteException;

    void requestActive() throws RemoteException;

    void switchServicePlay(H5VideoInfo info) throws RemoteException;

    abstract class Stub extends Binder implements ISdkVideoService {
        private static final String DESCRIPTOR = "com.tencent.mtt.video.export.ISdkVideoService";
        static final int TRANSACTION_registClient = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unRegistClient = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestActive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_switchServicePlay = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISdkVideoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISdkVideoService) {
                return (ISdkVideoService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registClient:
                    data.enforceInterface(DESCRIPTOR);
                    registClient(ISdkVideoClient.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case TRANSACTION_unRegistClient:
                    data.enforceInterface(DESCRIPTOR);
                    unRegistClient();
                    break;
                case TRANSACTION_requestActive:
                    data.enforceInterface(DESCRIPTOR);
                    requestActive();
                    break;
                case TRANSACTION_switchServicePlay:
                    data.enforceInterface(DESCRIPTOR);
                    switchServicePlay(data.readInt() != 0 ? H5VideoInfo.CREATOR.createFromParcel(data) : null);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISdkVideoService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void registClient(ISdkVideoClient client, int version) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(client != null ? client.asBinder() : null);
                data.writeInt(version);
                call(TRANSACTION_registClient, data);
            }

            @Override
            public void unRegistClient() throws RemoteException {
                call(TRANSACTION_unRegistClient, start());
            }

            @Override
            public void requestActive() throws RemoteException {
                call(TRANSACTION_requestActive, start());
            }

            @Override
            public void switchServicePlay(H5VideoInfo info) throws RemoteException {
                Parcel data = start();
                if (info != null) {
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_switchServicePlay, data);
            }
        }
    }
}
