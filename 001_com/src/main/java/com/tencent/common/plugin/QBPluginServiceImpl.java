package com.tencent.common.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The plugin service handed to plugin clients by binding: the list of plugins the server offers
 * (filled from its answers and pushes, kept between starts) and the plugins installed on the device.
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

    /** Where the list is kept between starts (the server is asked for it at the first start only). */
    static final String KEY_PLUGIN_LIST = "key_plugin_list";

    public static synchronized QBPluginServiceImpl getInstance() {
        if (sInstance == null) {
            sInstance = new QBPluginServiceImpl();
            sInstance.loadPluginList();
            sInit = true;
        }
        return sInstance;
    }

    private static final String[] ITEM_FIELDS = {"mPackageName", "mTitle", "mIconUrl", "mUrl", "mMd5", "mVersion",
            "mPackageSize", "mInstallDir", "mUnzipDir", "mDownloadDir", "mDownloadFileName", "mExt"};

    private void loadPluginList() {
        if (ContextHolder.getAppContext() == null) {
            return;
        }
        try {
            JSONArray saved = new JSONArray(PublicSettingManager2.getInstance().getStringValue(KEY_PLUGIN_LIST, "[]"));
            synchronized (synPluginListObject) {
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject o = saved.getJSONObject(i);
                    QBPluginItemInfo item = new QBPluginItemInfo();
                    for (String name : ITEM_FIELDS) {
                        QBPluginItemInfo.class.getField(name).set(item, o.optString(name, ""));
                    }
                    item.mIsInstall = o.optInt("mIsInstall", 0);
                    pluginList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePluginList() {
        if (ContextHolder.getAppContext() == null) {
            return;
        }
        try {
            JSONArray saved = new JSONArray();
            synchronized (synPluginListObject) {
                for (QBPluginItemInfo item : pluginList) {
                    JSONObject o = new JSONObject();
                    for (String name : ITEM_FIELDS) {
                        o.put(name, QBPluginItemInfo.class.getField(name).get(item));
                    }
                    o.put("mIsInstall", item.mIsInstall);
                    saved.put(o);
                }
            }
            PublicSettingManager2.getInstance().setStringValue(KEY_PLUGIN_LIST, saved.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        savePluginList();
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
        savePluginList();
    }

    /** A pushed plugin list change: the list is asked for again on the next request. */
    public void handlePushRet(Object data) {
        mReqStatusUi = 0;
    }

    /**
     * The request for the plugin list of the type (plugin servant, getPluginList): its answer
     * replaces the list, keeping the install state of the plugins the device has.
     */
    public WUPRequestBase getPluginRequest(Object callback, String from, int type) {
        PluginListReq req = new PluginListReq();
        req.guid = GuidManager.getInstance().getGuidHex();
        req.qua = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA);
        req.from = from;
        req.type = type;
        WUPRequestBase request = new WUPRequestBase("plugin", "getPluginList", new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
                Integer code = response.getReturnCode();
                Object rsp = response.get("rsp");
                if (code == null || code != 0 || !(rsp instanceof PluginListRsp)) {
                    onWUPTaskFail(request);
                    return;
                }
                ArrayList<QBPluginItemInfo> list = new ArrayList<QBPluginItemInfo>();
                synchronized (synPluginListObject) {
                    if (((PluginListRsp) rsp).plugins != null) {
                        for (PluginItem p : ((PluginListRsp) rsp).plugins) {
                            QBPluginItemInfo item = new QBPluginItemInfo();
                            item.mPackageName = p.packageName;
                            item.mTitle = p.title;
                            item.mIconUrl = p.iconUrl;
                            item.mUrl = p.url;
                            item.mMd5 = p.md5;
                            item.mVersion = p.version;
                            item.mPackageSize = p.packageSize;
                            item.mExt = p.ext;
                            QBPluginItemInfo had = getPluginItem(p.packageName);
                            if (had != null) {
                                item.mIsInstall = had.mIsInstall;
                                item.mInstallDir = had.mInstallDir;
                                item.mUnzipDir = had.mUnzipDir;
                                item.mDownloadDir = had.mDownloadDir;
                                item.mDownloadFileName = had.mDownloadFileName;
                            }
                            list.add(item);
                        }
                    }
                    updatePluginList(list);
                }
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase request) {
                PublicSettingManager2.getInstance().setPreferenceDownBoolean("key_pluginlist_fail_need_retry", true);
            }
        });
        request.put("req", req);
        request.setClassLoader(QBPluginServiceImpl.class.getClassLoader());
        return request;
    }
}
