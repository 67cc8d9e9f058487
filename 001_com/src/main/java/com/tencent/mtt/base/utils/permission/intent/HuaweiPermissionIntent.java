/*
 * Starts from the default permission intent, then points it at the system manager's permission
 * activity, but only when that package lists an activity with exactly the expected name.
 */
package com.tencent.mtt.base.utils.permission.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class HuaweiPermissionIntent implements PermissionIntent {

    private final String systemManagerPackage = "com.huawei.systemmanager";

    private final String permissionActivity = "com.huawei.permissionmanager.ui.MainActivity";

    private final Activity activity;

    public HuaweiPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws ActivityNotFoundException {
        DefaultPermissionIntent temp = new DefaultPermissionIntent(activity);
        Intent intent = temp.createIntent();
        // setFlags replaces any flags the default intent carried with NEW_TASK alone; the package
        // extra names this app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());

        try {
            // If the package is not installed, NameNotFoundException is caught below and the
            // default intent with these extras is returned. A null activities array would instead
            // throw from the loop and reach the caller.
            final ActivityInfo[] list = activity.getPackageManager()
                    .getPackageInfo(systemManagerPackage, PackageManager.GET_ACTIVITIES).activities;

            ComponentName acc = null;
            for (ActivityInfo info : list) {
                if (info.name.equals(permissionActivity)) {
                    acc = new ComponentName(systemManagerPackage, permissionActivity);
                }
            }
            if (acc != null) {
                intent.setComponent(acc);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return intent;
    }
}
