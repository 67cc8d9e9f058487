package com.tencent.mtt.external.setting.cache;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;

import java.io.File;

/**
 * The app's own cache folders (internal and external), emptied by "clear cache" in the settings.
 */
public class CacheManager {
    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** Deletes everything inside the cache folders; the folders stay. */
    public void clearCache() {
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtils.deleteQuietly(child);
        }
    }
}
