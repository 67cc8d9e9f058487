/*
 * Reads a PackageInfo from an APK file on disk. With flags of zero it asks the PackageManager for
 * archive info. Otherwise it drives the framework's hidden PackageParser by reflection: it parses
 * the file, collects certificates if asked, then tries several generatePackageInfo parameter lists
 * in turn until one exists. Any exception on the reflective path falls back to the plain
 * PackageManager call, so the caller gets either activities-only info or null.
 */
package com.tencent.mtt.browser.plugin.jar;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.HashSet;

public class PackageInfoParser {

    public static PackageInfo getPackageInfo(String path,
            int flags) {

        PackageInfo pkg = null;
        try {
            // A zero flags value still asks for GET_ACTIVITIES, so activities are returned even
            // though no flag was set.
            if(flags == 0) {
                pkg = ContextHolder.getAppContext().getPackageManager().getPackageArchiveInfo(path,
                        PackageManager.GET_ACTIVITIES);
            } else {
                // Parse the apk through the hidden PackageParser class via reflection.
                Class packageParserClass = Class.forName("android.content.pm.PackageParser");
                Class packageClass = Class.forName("android.content.pm.PackageParser$Package");
                Object packageParser = packageParserClass.getConstructor(String.class).newInstance(
                        path);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics.setToDefaults();
                File sourceFile = new File(path);
                Object pkgObj; 
                // Parse flags are always 0 here, whatever the caller passed. A null result returns
                // null directly; the PackageManager fallback runs only when an exception reaches
                // the outer catch.
                pkgObj = ReflectionUtils.invokeInstance(packageParser, "parsePackage", new Class[] {
                        File.class, String.class, DisplayMetrics.class, int.class }, sourceFile, path,
                        displayMetrics, 0);

                // Nope, can't get it.
                if (pkgObj == null) {
                    return null;
                }

                // Certificates are collected only when GET_SIGNATURES is requested, so they are on
                // the parsed package before the PackageInfo is built from it.
                if ((flags & PackageManager.GET_SIGNATURES) != 0) {
                    ReflectionUtils.invokeInstance(packageParser, "collectCertificates", new Class[] {
                            packageClass, int.class }, pkgObj, flags);
                }
                
                Object pkgInfoObj;
                try {
                    // Each nested attempt tries a different parameter list and moves on only on
                    // NoSuchMethodException. Any other reflection failure goes straight to the
                    // outer catch. Array arguments are passed as null and timestamps as 0.
                    pkgInfoObj = packageParserClass.getMethod("generatePackageInfo",
                            packageClass, int[].class, int.class, long.class, long.class).invoke(
                                    packageParser, pkgObj, null, flags, 0, 0);
                } catch (NoSuchMethodException e1) {
                    try {
                        pkgInfoObj = packageParserClass.getMethod("generatePackageInfo",
    							packageClass, int.class, int.class).invoke(
    									packageParser, pkgObj, null, flags);
                    } catch (NoSuchMethodException e2) {
                        try {
                            pkgInfoObj = packageParserClass.getMethod("generatePackageInfo",
                                    packageClass, int[].class, int.class).invoke(
                                            packageParser, pkgObj, null, flags);
                        } catch (NoSuchMethodException e3) {
                            try {
                                pkgInfoObj = packageParserClass.getMethod("generatePackageInfo",
                                        packageClass, int[].class, int.class, long.class, long.class,
                                        HashSet.class, boolean.class, int.class, int.class).invoke(
                                                packageParser, pkgObj, null, flags, 0, 0, null, false, 0, 0);
                            } catch (NoSuchMethodException e4) {
                                // This is the last attempt, with a user state built by its
                                // no-argument constructor. If this method or class is also absent,
                                // the exception reaches the outer catch and the PackageManager
                                // fallback.
                                Class userStateClass = Class.forName("android.content.pm.PackageUserState");
                                pkgInfoObj = packageParserClass.getMethod("generatePackageInfo",
                                        packageClass, int[].class, int.class, long.class, long.class, HashSet.class,
                                        userStateClass).invoke(packageParser, pkgObj, null, flags, 0, 0, null,
                                                userStateClass.newInstance());
                            }
                        }
                    }
                }
                // A result that is not a PackageInfo leaves pkg null, and null is returned.
                if (pkgInfoObj != null && pkgInfoObj instanceof PackageInfo) {
                    pkg = (PackageInfo)pkgInfoObj;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pkg = ContextHolder.getAppContext().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } 
        return pkg;
    }
}
