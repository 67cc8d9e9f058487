package com.tencent.common.utils.permission;

/** One runtime permission to ask for, with the texts that explain it to the user. */
public class PermissionItem {
    public String permission;
    public int titleResId;
    public int descResId;

    public PermissionItem(String permission, int titleResId, int descResId) {
        this.permission = permission;
        this.titleResId = titleResId;
        this.descResId = descResId;
    }
}
