/*
 * Targets a fixed security app's main activity with NEW_TASK and this app's package name as the
 * package extra, without checking that the component exists.
 */
package com.tencent.mtt.base.utils.permission.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class VivoPermissionIntent implements PermissionIntent {

    private final Activity activity;
    private final String settingsActivity = "com.iqoo.secure.MainActivity";
    private final String settingsPackage = "com.iqoo.secure";

    public VivoPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());
        // No fallback is built here; PermissionIntentHelper switches to the default intent only if
        // this method throws.
        intent.setComponent(new ComponentName(settingsPackage, settingsActivity));
        return intent;
    }
}
