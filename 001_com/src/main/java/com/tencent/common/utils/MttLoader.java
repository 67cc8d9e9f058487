package com.tencent.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Facts about the installed browser (this app). */
public class MttLoader {
    public static class BrowserInfo {
        public String packageName;
        public String versionName;
        public int versionCode;
    }

    /** null when the package cannot be read. */
    public static BrowserInfo getBrowserInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            BrowserInfo browser = new BrowserInfo();
            browser.packageName = info.packageName;
            browser.versionName = info.versionName;
            browser.versionCode = info.versionCode;
            return browser;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
