/*
 * Calls three AssetManager methods through reflection. The static initializer looks each one up
 * once, makes it accessible and sets the matching availability flag; if the lookup fails, it logs
 * the error and leaves the Method null. Each instance wraps one AssetManager, either passed in or
 * freshly built by create. Every call checks its input and that the Method was found before
 * invoking it, and exceptions from the reflective call reach the caller.
 */
package com.tencent.mtt.base.e;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * 加载Asset资源类
 */
final class AssetManagerProxy {

    final AssetManager assetManager;
    private static Class<AssetManager> assetManagerClass = AssetManager.class;
    static boolean addAssetPathAvailable;
    static boolean resourceEntryNameAvailable;
    static boolean resourceIdentifierAvailable;
    private static Method addAssetPathMethod = null;
    private static Method getResourceEntryNameMethod = null;
    private static Method getResourceIdentifierMethod = null;

    static {
        if (addAssetPathMethod == null) {
            try {
                // addAssetPath is found with getMethod, which sees public methods only, while the
                // other two use getDeclaredMethod, which sees methods of any visibility declared
                // on AssetManager itself.
                addAssetPathMethod = assetManagerClass.getMethod("addAssetPath", String.class);
                addAssetPathMethod.setAccessible(true);
                addAssetPathAvailable = true;
            } catch (NoSuchMethodException e) {
                LogUtils.e("AssetManagerProxy", e);
            }
        }

        if (getResourceEntryNameMethod == null) {
            try {
                getResourceEntryNameMethod = assetManagerClass
                        .getDeclaredMethod("getResourceEntryName", new Class[] {int.class});
                getResourceEntryNameMethod.setAccessible(true);
                resourceEntryNameAvailable = true;
            } catch (NoSuchMethodException e) {
                LogUtils.e("AssetManagerProxy", e);
            }
        }

        if (getResourceIdentifierMethod == null) {
            try {
                getResourceIdentifierMethod = assetManagerClass.getDeclaredMethod("getResourceIdentifier",
                        new Class[] {String.class, String.class, String.class});
                getResourceIdentifierMethod.setAccessible(true);
                resourceIdentifierAvailable = true;
            } catch (NoSuchMethodException e) {
                LogUtils.e("AssetManagerProxy", e);
            }
        }
    }

    /**
     * 创建AssetManagerProxy对象
     */
    public static AssetManagerProxy create() throws Exception {
        // Builds an empty AssetManager through its no-argument constructor; newInstance throws if
        // that constructor cannot be reached.
        return new AssetManagerProxy(assetManagerClass.newInstance());
    }

    public AssetManagerProxy(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * 添加路径
     *
     * @param apkPath 路径
     * @return apkPath不为空白而且调用成功
     */
    public boolean addAssetPath(String apkPath) throws Exception {
        boolean result = false;
        if (TextUtils.isEmpty(apkPath) || addAssetPathMethod == null) {
            return result;
        }
        int ret = (Integer) addAssetPathMethod.invoke(assetManager, apkPath);
        result = ret > 0;
        return result;
    }

    /**
     * 获取某id的资源的入口名
     */
    public String getResourceEntryName(int id) throws Exception {
        String result = null;
        if (id <= 0 || getResourceEntryNameMethod == null) {
            return result;
        }
        result = (String) getResourceEntryNameMethod.invoke(assetManager, id);
        return result;
    }

    /**
     * 获取某type或者name的资源的id
     */
    public int getResourceIdentifier(String name, String defType, String defPackage) throws Exception {
        int result = 0;
        if (TextUtils.isEmpty(name) && !"UNDEFINED".equals(name)) {
            return result;
        }
        if (getResourceIdentifierMethod == null) {
            return result;
        }
        result = (Integer) getResourceIdentifierMethod.invoke(assetManager, name, defType, defPackage);
        return result;
    }
}
