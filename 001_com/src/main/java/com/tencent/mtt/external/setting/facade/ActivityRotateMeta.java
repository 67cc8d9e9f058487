package com.tencent.mtt.external.setting.facade;

import android.app.Activity;

/**
 * The orientation requests held for one activity: the current one and the one it replaced.
 */
public class ActivityRotateMeta {
    public Activity activity;
    public final RotateRequest curRequest = new RotateRequest();
    public final RotateRequest oldRequest = new RotateRequest();

    public ActivityRotateMeta(Activity activity) {
        this.activity = activity;
    }
}
