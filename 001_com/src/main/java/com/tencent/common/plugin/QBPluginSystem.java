package com.tencent.common.plugin;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Gets plugins ready for use: an installed plugin is prepared at once; one that is not available
 * reports failure to the caller (result -1).
 */
public class QBPluginSystem {
    public static final int ERR_NOT_AVAILABLE = 3001;

    private static final HashMap<Integer, QBPluginSystem> sInstances = new HashMap<Integer, QBPluginSystem>();

    private final Context context;
    private final int type;
    private final HashMap<String, HashSet<Object>> listeners = new HashMap<String, HashSet<Object>>();

    private QBPluginSystem(Context context, int type) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.type = type;
    }

    public static QBPluginSystem getInstance(Context context) {
        return getInstance(context, 1);
    }

    public static synchronized QBPluginSystem getInstance(Context context, int type) {
        QBPluginSystem s = sInstances.get(type);
        if (s == null) {
            s = new QBPluginSystem(context, type);
            sInstances.put(type, s);
        }
        return s;
    }

    public Context getAppContext() {
        return context;
    }

    public QBPluginItemInfo getPluginInfo(String packageName, int type) {
        return QBPluginServiceImpl.getInstance().getPluginItem(packageName);
    }

    public ArrayList<QBPluginItemInfo> getAllPluginList(int type) throws RemoteException {
        return QBPluginServiceImpl.getInstance().getPluginList(type);
    }

    public boolean isPluginNeedDownload(String packageName, int mode, int type) {
        QBPluginItemInfo info = getPluginInfo(packageName, type);
        return info != null && info.mIsInstall == 0;
    }

    public void usePluginAsync(String packageName, int mode, IQBPluginSystemCallback callback, Object listener,
                               Object extra, int type) {
        if (callback != null) {
            synchronized (listeners) {
                HashSet<Object> set = listeners.get(packageName);
                if (set == null) {
                    set = new HashSet<Object>();
                    listeners.put(packageName, set);
                }
                set.add(callback);
            }
            callback.onPrepareStart(packageName);
        }
        finish(packageName, callback, type);
    }

    public void LoadLocalPlugin(String packageName, IQBPluginSystemCallback callback, Object extra, int type) {
        finish(packageName, callback, type);
    }

    private void finish(String packageName, IQBPluginSystemCallback callback, int type) {
        QBPluginItemInfo info = getPluginInfo(packageName, type);
        boolean ready = info != null && info.mIsInstall != 0;
        if (callback != null) {
            callback.onPrepareFinished(packageName, ready ? info : null, ready ? 0 : -1, ready ? 0 : ERR_NOT_AVAILABLE);
        }
    }

    public void removePluginListner(String packageName, int type, Object listener) {
        synchronized (listeners) {
            HashSet<Object> set = listeners.get(packageName);
            if (set != null) {
                set.remove(listener);
            }
        }
    }

    public void stopPluginTask(String packageName, int type) {
        synchronized (listeners) {
            listeners.remove(packageName);
        }
    }
}
