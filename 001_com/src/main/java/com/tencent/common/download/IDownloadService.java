package com.tencent.common.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The download service as clients bind to it. */
public interface IDownloadService extends IInterface {
    /** The service side (in the browser process). */
    abstract class Stub extends Binder implements IDownloadService {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The service behind a binder of this process, else null. */
        public static IDownloadService asInterface(IBinder binder) {
            return binder instanceof IDownloadService ? (IDownloadService) binder : null;
        }
    }

    void addTaskObserver(DownloadTaskObserver observer) throws RemoteException;

    void removeTaskObserver(DownloadTaskObserver observer) throws RemoteException;

    DownloadTaskInfo getTaskFromDatabaseById(int id) throws RemoteException;

    DownloadTaskInfo getTaskFromDatabaseByUrl(String downloadUrl) throws RemoteException;

    boolean startDownloadTask(String url, String fileName, String annotation, String fileFolderPath, String iconUrl,
                              int flag, long fileSize, boolean hasChooser) throws RemoteException;

    boolean startDownloadTaskWithExtFlag(String url, String fileName, String annotation, String fileFolderPath,
                                         String iconUrl, int flag, long fileSize, boolean hasChooser, long extFlag) throws RemoteException;

    String getDownloadTaskFileName(String url) throws RemoteException;

    String getDownloadTaskPath(String url) throws RemoteException;

    boolean isCompletedTask(String url) throws RemoteException;

    boolean isOnGoing(String url) throws RemoteException;

    void excuteFlowCtrlTasks(byte servicecode) throws RemoteException;
}
