package com.tencent.tinker.lib.tinker;

import android.content.Intent;

import com.tencent.tinker.loader.app.ApplicationLike;

/** Stand-in for the hot-patch library's helper (Tinker): reads the patch load result. */
public class TinkerApplicationHelper {
    public static boolean isTinkerLoadSuccess(ApplicationLike applicationLike) {
        Intent result = applicationLike.getTinkerResultIntent();
        return result != null && result.getIntExtra("intent_return_code", -1) == 0;
    }

    /** The loaded patch's version, or null when no patch is loaded. */
    public static String getCurrentVersion(ApplicationLike applicationLike) {
        Intent result = applicationLike.getTinkerResultIntent();
        return isTinkerLoadSuccess(applicationLike) ? result.getStringExtra("intent_patch_new_version") : null;
    }
}
