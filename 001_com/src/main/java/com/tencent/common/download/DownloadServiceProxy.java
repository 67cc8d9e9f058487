package com.tencent.common.download;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.sdk.BrowserSdkService;

/**
 * The client side of the download service: calls go to the service's binder from the
 * registry's download business; failures answer false or null.
 */
public class DownloadServiceProxy {
    private static DownloadServiceProxy sInstance;
    private final Context context;

    private DownloadServiceProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadServiceProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadServiceProxy(context);
        }
        return sInstance;
    }

    private IDownloadService service() {
        IBussinessDownloadService business = QBContext.getInstance().getService(IBussinessDownloadService.class);
        IBinder binder = business != null ? business.getDownloadServieImpl() : null;
        return IDownloadService.Stub.asInterface(binder);
    }

    /** Starts the service that hands out the download binder. */
    public void startService() {
        Intent intent = new Intent(context, BrowserSdkService.class);
        intent.setAction("com.tencent.mtt.ACTION_DOWNLOAD");
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTaskObserver(DownloadTaskObserver observer) {
        try {
            IDownloadService s = service();
            if (s != null) {
                s.addTaskObserver(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeTaskObserver(DownloadTaskObserver observer) {
        try {
            IDownloadService s = service();
            if (s != null) {
                s.removeTaskObserver(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DownloadTaskInfo getTaskFromDatabase(String url) {
        try {
            IDownloadService s = service();
            return s != null ? s.getTaskFromDatabaseByUrl(url) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public DownloadTaskInfo getTaskFromDatabase(int id) {
        try {
            IDownloadService s = service();
            return s != null ? s.getTaskFromDatabaseById(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean startDownloadTaskWithExtFlag(String url, String fileName, String annotation, String folder, String iconUrl,
                                                int flag, long fileSize, boolean hasChooser, long extFlag) {
        try {
            IDownloadService s = service();
            return s != null && s.startDownloadTaskWithExtFlag(url, fileName, annotation, folder, iconUrl, flag, fileSize, hasChooser, extFlag);
        } catch (Exception e) {
            return false;
        }
    }

    public void excuteFlowCtrlTasks(byte serviceCode) {
        try {
            IDownloadService s = service();
            if (s != null) {
                s.excuteFlowCtrlTasks(serviceCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
