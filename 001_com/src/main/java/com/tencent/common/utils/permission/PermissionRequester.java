package com.tencent.common.utils.permission;

/** The listener some callers name for a permission request's outcome. */
public class PermissionRequester {
    public interface PermissionListener extends PermissionRequestInfo.PermissionListener {
    }
}
