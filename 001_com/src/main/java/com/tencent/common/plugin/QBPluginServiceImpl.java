package com.tencent.common.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;

import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The plugin service handed to plugin clients by binding: the list of plugins the server offers
 * (filled from its answers and pushes) and the plugins installed on the device.
 */
public class QBPluginServiceImpl extends Binder {
    /** Loads the web engine that some plugins need; true when it is loaded. */
    public interface IPluginLoader {
        boolean tbsPluginLoader();
    }

    private static QBPluginServiceImpl sInstance;
    private static IPluginLoader sTbsLoader;
    private static boolean sInit = false;

    /** Guards the plugin list. */
    public final Object synPluginListObject = new Object();
    public int mReqStatusUi = 0;
    private final ArrayList<QBPluginItemInfo> pluginList = new ArrayList<QBPluginItemInfo>();

    public static synchronized QBPluginServiceImpl getInstance() {
        if (sInstance == null) {
            sInstance = new QBPluginServiceImpl();
            sInit = true;
        }
        return sInstance;
    }

    public static boolean isPluignSystemInit() {
        return sInit;
    }

    public static void setTbsPluginLoader(IPluginLoader loader) {
        sTbsLoader = loader;
    }

    public static boolean loadTbsForPlugin() {
        return sTbsLoader != null && sTbsLoader.tbsPluginLoader();
    }

    /**
     * A plugin file may run only when it is signed with the app's own certificate.
     */
    public static boolean checkPluginSign(String pluginPath) {
        Context c = ContextHolder.getAppContext();
        if (c == null || pluginPath == null || !new File(pluginPath).exists()) {
            return false;
        }
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo plugin = pm.getPackageArchiveInfo(pluginPath, PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            if (plugin == null || plugin.signatures == null || self == null || self.signatures == null
                    || plugin.signatures.length == 0) {
                return false;
            }
            for (Signature s : plugin.signatures) {
                if (!Arrays.asList(self.signatures).contains(s)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void updatePluginList(ArrayList<QBPluginItemInfo> list) {
        synchronized (synPluginListObject) {
            pluginList.clear();
            if (list != null) {
                pluginList.addAll(list);
            }
        }
    }

    public ArrayList<QBPluginItemInfo> getPluginList(int type) {
        synchronized (synPluginListObject) {
            return new ArrayList<QBPluginItemInfo>(pluginList);
        }
    }

    public QBPluginItemInfo getPluginItem(String packageName) {
        synchronized (synPluginListObject) {
            for (QBPluginItemInfo i : pluginList) {
                if (i.mPackageName.equals(packageName)) {
                    return i;
                }
            }
        }
        return null;
    }

    /** The installed plugin (its file under the plugins folder), or null. */
    public QBPluginInfo getLocalPluginInfo(String packageName, int type, int flag) {
        QBPluginItemInfo item = getPluginItem(packageName);
        if (item == null || item.mIsInstall == 0 || item.mInstallDir.length() == 0) {
            return null;
        }
        QBPluginInfo info = new QBPluginInfo();
        info.packageName = packageName;
        info.mLocalPath = item.mInstallDir;
        return info;
    }

    public void removePluginJarFileFromPluginInfoList(String packageName, int type) {
        synchronized (synPluginListObject) {
            QBPluginItemInfo item = getPluginItem(packageName);
            if (item != null) {
                item.mIsInstall = 0;
                item.mInstallDir = "";
            }
        }
    }

    /** A pushed plugin list change: the list is asked for again on the next request. */
    public void handlePushRet(Object data) {
        mReqStatusUi = 0;
    }

    /** The request for the plugin list; none while no list server is known. */
    public WUPRequestBase getPluginRequest(Object callback, String from, int type) {
        return null;
    }
}
