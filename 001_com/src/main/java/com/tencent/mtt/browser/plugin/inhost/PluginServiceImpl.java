package com.tencent.mtt.browser.plugin.inhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginServiceImpl;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.browser.plugin.jar.PluginContext;
import com.tencent.mtt.browser.plugin.jar.PluginStubPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * IPluginService on the plugin system's list of plugins: a plugin opens the content types of its
 * extension, and an installed one is played in the plugin stub activity.
 */
public class PluginServiceImpl implements IPluginService {
    private static PluginServiceImpl instance;
    private volatile boolean ready = false;

    public static synchronized PluginServiceImpl getInstance() {
        if (instance == null) {
            instance = new PluginServiceImpl();
        }
        return instance;
    }

    private QBPluginSystem system() {
        return QBPluginSystem.getInstance(ContextHolder.getAppContext());
    }

    @Override
    public void initPluginService() {
        initPluginSystem();
    }

    @Override
    public void initPluginSystem() {
        system();
        // Set up, the plugin service asks for its list (the boot batch leaves the request to it).
        if (!QBPluginServiceImpl.isPluignSystemInit()) {
            WUPTaskProxy.send(QBPluginServiceImpl.getInstance().getPluginRequest(null, "initPluginSystem", 1));
        }
        ready = true;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public ShutdownListener getShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
                ready = false;
            }
        };
    }

    private ArrayList<QBPluginItemInfo> plugins() {
        try {
            ArrayList<QBPluginItemInfo> list = system().getAllPluginList(1);
            return list != null ? list : new ArrayList<QBPluginItemInfo>();
        } catch (RemoteException e) {
            return new ArrayList<QBPluginItemInfo>();
        }
    }

    private QBPluginItemInfo installedFor(String type) {
        for (QBPluginItemInfo item : plugins()) {
            if (item != null && item.mIsInstall != 0 && type != null && type.equalsIgnoreCase(item.mExt)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getPluginCount(String type) {
        int count = 0;
        for (QBPluginItemInfo item : plugins()) {
            if (item != null && item.mIsInstall != 0 && type != null && type.equalsIgnoreCase(item.mExt)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isPluginSupported(String mimeType) {
        return installedFor(mimeType) != null;
    }

    @Override
    public boolean loadPlugin(String url, String mimeType) {
        QBPluginItemInfo item = installedFor(mimeType);
        if (item == null || TextUtils.isEmpty(item.mInstallDir)) {
            return false;
        }
        Intent intent = new Intent(ContextHolder.getAppContext(), PluginStubPlayer.class);
        intent.putExtra("pluginLocation", new File(item.mInstallDir, item.mPackageName + ".apk").getAbsolutePath());
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextHolder.getAppContext().startActivity(intent);
        return true;
    }

    @Override
    public Context createPluginContext(Activity activity, int themeResId, String apkPath, ClassLoader classLoader) {
        return new PluginContext(activity, themeResId, apkPath, classLoader);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }
}
