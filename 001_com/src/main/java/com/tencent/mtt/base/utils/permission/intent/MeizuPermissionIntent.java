/*
 * Returns an intent aimed directly at a fixed settings activity, with NEW_TASK set and this app's
 * package name in the package extra.
 */
package com.tencent.mtt.base.utils.permission.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class MeizuPermissionIntent implements PermissionIntent {

    private final Activity activity;
    private final String settingsActivity = "com.meizu.safe.permission.PermissionMainActivity";
    private final String settingsPackage = "com.meizu.safe";

    public MeizuPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());
        // The component is not checked for presence, so a missing activity only shows up when the
        // caller starts the intent.
        intent.setComponent(new ComponentName(settingsPackage, settingsActivity));
        return intent;
    }
}
