package com.tencent.mtt.base.utils.permission.intent;

import android.app.Activity;
import android.content.Intent;

/** MIUI's permission editor for the app. */
public class XiaomiPermissionIntent implements PermissionIntent {
    private final Activity activity;

    public XiaomiPermissionIntent(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        return intent;
    }
}
