package com.tencent.mtt.base.utils.permission2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether a runtime permission is granted to the app. */
public class PermissionChecker {
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
