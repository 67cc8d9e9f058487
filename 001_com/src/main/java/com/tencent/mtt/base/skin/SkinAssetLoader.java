package com.tencent.mtt.base.skin;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * A fresh AssetManager into which a skin package's path is added.
 */
final class SkinAssetLoader {

    final AssetManager assetManager;

    private SkinAssetLoader(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    static SkinAssetLoader getInstance() throws Exception {
        return new SkinAssetLoader(AssetManager.class.newInstance());
    }

    /** True when the path was added (the call returns a non-zero cookie). */
    boolean addAssetPath(String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Method method = AssetManager.class.getMethod("addAssetPath", String.class);
        method.setAccessible(true);
        return (Integer) method.invoke(assetManager, path) > 0;
    }
}
