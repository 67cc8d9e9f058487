package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Package manager lookups that answer null (or empty) instead of throwing.
 */
public class PackageUtils2 {
    public static PackageInfo getPackageInfo(String packageName, Context context) {
        return getPackageInfo(packageName, context, 0);
    }

    public static PackageInfo getPackageInfo(String packageName, Context context, int flags) {
        if (packageName == null || context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The package info of an installed package that is enabled, else null. */
    public static PackageInfo getInstalledPackageInfo(String packageName, Context context) {
        return getInstalledPackageInfo(packageName, context, 0);
    }

    /** As above, with the PackageManager flags (e.g. GET_SIGNATURES) of what to fill in. */
    public static PackageInfo getInstalledPackageInfo(String packageName, Context context, int flags) {
        PackageInfo info = getPackageInfo(packageName, context, flags);
        if (info != null && info.applicationInfo != null && !info.applicationInfo.enabled) {
            return null;
        }
        return info;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return getInstalledPackageInfo(packageName, context) != null;
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        try {
            return context.getPackageManager().getInstalledPackages(flags);
        } catch (Throwable e) {
            return new ArrayList<PackageInfo>();
        }
    }

    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent, int flags) {
        try {
            return context.getPackageManager().queryIntentActivities(intent, flags);
        } catch (Throwable e) {
            return new ArrayList<ResolveInfo>();
        }
    }

    /** The MD5 (hex) of the first signing certificate, or null. */
    public static String getSignature(PackageInfo info) {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        return ByteUtils.byteToHexString(Md5Utils.getMD5(info.signatures[0].toByteArray()));
    }

    /** The package a package broadcast is about ("package:com.x" gives "com.x"). */
    public static String getPackageName(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        return data != null ? data.getSchemeSpecificPart() : null;
    }

    public static String getPackageNameFromIntent(Intent intent) {
        return getPackageName(intent);
    }

    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(ai);
            return label != null ? label.toString() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The icon of an apk file not yet installed. */
    public static Drawable getApkIcon(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return info.applicationInfo.loadIcon(pm);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The path of the app's own apk. */
    public static String getApkPath() {
        Context c = ContextHolder.getAppContext();
        return c != null && c.getApplicationInfo() != null ? c.getApplicationInfo().sourceDir : "";
    }
}
