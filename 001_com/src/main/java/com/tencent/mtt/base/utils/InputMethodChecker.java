/*
 * Decides whether the default input method is a particular keyboard newer than version 5.3 and
 * caches the answer in sogouCheckState. isSogouInputMethod reads the default input method id from
 * secure settings and tests it for a fixed substring. It then looks up a fixed package's version
 * name and compares that with compareVersion.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;

/**
 * <util>
 * <summary>
 * 检测输入法
 * </summary>
 */
public class InputMethodChecker {

    // -1: not checked yet, 0: no, 1: yes
    static int sogouCheckState = -1;

    /**
     * Synchronized so the check runs at most once. Every negative or failing path, exceptions
     * included, stores 0, so a failed check is never retried.
     */
    public static synchronized boolean isSogouInputMethod() {
        if (sogouCheckState != -1) {
            return sogouCheckState != 0;
        }

        try {
            Context context = ContextHolder.getAppContext();
            String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            LogUtils.d("inputMethod", "defaultName" + defaultInputMethod);
            if (TextUtils.isEmpty(defaultInputMethod)) {
                sogouCheckState = 0;
                return false;
            }
            // Lower-casing makes the substring test case-insensitive.
            String id = defaultInputMethod.toLowerCase();
            if (id.contains("sogou")) {
                PackageInfo packageInfo = PackageUtils2.getPackageInfo("com.sohu.inputmethod.sogou", context);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName;
                    // Only versions strictly above 5.3 count, and an empty version name counts as
                    // no.
                    if ((TextUtils.isEmpty(versionName)) || (compareVersion(versionName, "5.3") <= 0)) {
                        sogouCheckState = 0;
                        return false;
                    }
                    sogouCheckState = 1;
                    return true;
                }
                sogouCheckState = 0;
                return false;
            }
            sogouCheckState = 0;
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sogouCheckState = 0;
        return false;
    }

    /**
     * Compares dotted versions numerically, part by part, treating missing parts as 0: 5.3.1
     * against 5.3 gives 1, 5.10 against 5.3 gives 1, and 5.3.0 against 5.3 gives 0.
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the digits at the start of s, so 2beta gives 2 and an empty or non-digit part
     * gives 0.
     */
    private static long leadingNumber(String s) {
        long value = 0;
        for (int k = 0; k < s.length() && s.charAt(k) >= '0' && s.charAt(k) <= '9'; k++) {
            value = value * 10 + (s.charAt(k) - '0');
        }
        return value;
    }
}
