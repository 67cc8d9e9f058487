package com.tencent.mtt.base.utils.permission.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The system's app details page, where the app's permissions are changed. */
public class DefaultPermissionIntent implements PermissionIntent {
    private final Activity activity;

    public DefaultPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
