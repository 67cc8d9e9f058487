/*
 * Builds an intent for a fixed permission page component, passing this app's package name in the
 * package extra and starting a new task.
 */
package com.tencent.mtt.base.utils.permission.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public class OppoPermissionIntent implements PermissionIntent {

    private final Activity activity;
    private final String settingsPackage = "com.coloros.safecenter";
    private final String settingsActivity = "com.coloros.safecenter.permission.singlepage.PermissionSinglePageActivity";

    public OppoPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() throws Exception {
        // Nothing here throws, although the interface allows it; whether the target exists is only
        // known when the caller starts the intent.
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", activity.getPackageName());
        intent.setComponent(new ComponentName(settingsPackage, settingsActivity));
        return intent;
    }
}
