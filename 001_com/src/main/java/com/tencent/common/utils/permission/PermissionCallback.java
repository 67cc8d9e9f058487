package com.tencent.common.utils.permission;

/** Receives an activity's permission request results. */
public interface PermissionCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
