/*
 * Wraps a host context so that resources, assets and theme are read from a plugin APK file, while
 * other context calls still go to the host. The constructor builds three objects in a fixed order:
 * an AssetManager pointed at the APK path, then Resources over that AssetManager using the host's
 * display metrics and configuration, then a Theme made from those Resources. Each step needs the
 * result of the one before it. The overridden getters return these objects instead of the
 * wrapper's own, and a supplied class loader is preferred over the inherited one.
 */
package com.tencent.mtt.browser.plugin.jar;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import com.tencent.common.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PluginContext extends ContextThemeWrapper {
    private AssetManager assetManager = null;
    private Resources resources = null;
    private Resources.Theme theme = null;
    private ClassLoader classLoader;
    private int themeResId;
    private Context hostContext = null;

    public PluginContext(Context pContext, int pThemeResId,
            String pPluginApkFilePath, ClassLoader pClassLoader) {
        // The theme id passed to the superclass is not what getTheme returns, because getTheme is
        // overridden to return the theme built from the plugin's Resources below.
        super(pContext, pThemeResId);
        this.classLoader = pClassLoader;
        this.assetManager = createAssetManager(pPluginApkFilePath);
        this.resources = createResources(pContext, this.assetManager);
        this.theme = createTheme(this.resources);
        this.hostContext = pContext;
    }

    private AssetManager createAssetManager(String pPluginApkFilePath) {

        AssetManager assetManager = null;
        try {

            // An AssetManager is created through its no-argument constructor, so at first it has
            // no asset paths; the plugin APK becomes its only source once addAssetPath succeeds.
            assetManager = AssetManager.class.newInstance();

            // addAssetPath is hidden, so it is called through reflection
            Method addAssetPath = AssetManager.class.getDeclaredMethod(
                    "addAssetPath", new Class[] {String.class});

            addAssetPath.invoke(assetManager, new Object[] {pPluginApkFilePath});

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Failures are only printed. If construction fails the result is null; if only the
        // reflective addAssetPath call fails, the result is an AssetManager without the plugin
        // path.
        return assetManager;
    }

    private Resources createResources(Context pContext,
            AssetManager pAssetManager) {
        // Metrics and configuration are taken from the host's resources, so plugin resources pick
        // their qualified variants for the same screen and locale as the host.
        DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
        Configuration config = pContext.getResources().getConfiguration();
        return new Resources(pAssetManager, metrics, config);
    }

    private Resources.Theme createTheme(Resources pResources) {
        Resources.Theme theme = pResources.newTheme();
        // The platform's internal base theme id is looked up by reflection; if that lookup fails,
        // themeResId is -1 and that value is passed to applyStyle.
        themeResId = getInnerResourceId("com.android.internal.R.style.Theme");
        theme.applyStyle(themeResId, true);
        return theme;
    }

    // Resolves a path like "pkg.R.type.name" by reading the field "name" of the class "pkg.R$type"
    private int getInnerResourceId(String pInnderRfullPath) {
        // -1 is returned when any step below throws, such as a missing class or field.
        int id = -1;
        try {
            // For "com.android.internal.R.style.Theme", indexOf(".R.") + 2 keeps ".R", giving
            // "com.android.internal.R"; fieldName is "Theme", rString is
            // "com.android.internal.R.style", and className becomes
            // "com.android.internal.R$style".
            String rClassName = pInnderRfullPath.substring(0,
                    pInnderRfullPath.indexOf(".R.") + 2);
            int dotIndex = pInnderRfullPath.lastIndexOf(".");
            String fieldName = pInnderRfullPath.substring(dotIndex + 1,
                    pInnderRfullPath.length());
            String rString = pInnderRfullPath.substring(0, dotIndex);
            String className = rClassName
                    + "$"
                    + rString.substring(rString.lastIndexOf(".") + 1,
                            rString.length());
            Class<?> R_class = Class.forName(className);
            Field field = R_class.getDeclaredField(fieldName);
            // The receiver is null because fields of R classes are static.
            id = field.getInt(null);
            LogUtils.d("PluginContext", "getInnderR rStrnig:" + rString);
            LogUtils.d("PluginContext", "getInnderR className:" + className);
            LogUtils.d("PluginContext", "getInnderR fieldName:" + fieldName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public Resources getResources() {
        return this.resources;
    }

    @Override
    public AssetManager getAssets() {
        return this.assetManager;
    }

    @Override
    public Resources.Theme getTheme() {
        return this.theme;
    }

    @Override
    public ClassLoader getClassLoader() {
        // A null loader given to the constructor falls back to the wrapper's normal class loader.
        if (this.classLoader != null) {
            return this.classLoader;
        }
        return super.getClassLoader();
    }

}
