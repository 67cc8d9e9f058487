package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A blank activity that starts the install intent it is given (extra "install") and closes, so
 * the installer opens from an activity of this app.
 */
public class ApkInstallJumpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.checkIntent(getIntent());
        Intent install = getIntent().getParcelableExtra("install");
        if (install != null) {
            try {
                startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
