package com.tencent.mtt.browser.plugin.facade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.common.lifecycle.ShutdownListener;

/** The browser's plugins: which are installed, what MIME types they open, and loading them. */
public interface IPluginService {
    void initPluginService();

    void initPluginSystem();

    boolean isReady();

    ShutdownListener getShutter();

    /** How many installed plugins handle the content type (e.g. "img"). */
    int getPluginCount(String type);

    boolean isPluginSupported(String mimeType);

    /** Opens url with the plugin of mimeType; false when none is installed. */
    boolean loadPlugin(String url, String mimeType);

    Context createPluginContext(Activity activity, int themeResId, String apkPath, ClassLoader classLoader);

    void onConfigurationChanged(Configuration config);
}
