package com.tencent.common.utils.permission;

import java.util.ArrayList;
import java.util.List;

/** A request for runtime permissions: its id (bit flags of what is asked) and the permissions. */
public class PermissionRequestInfo {
    /** Told whether the permissions were granted, or that the user backed out of revoking. */
    public interface PermissionListener {
        void onPermissionRequestGranted(boolean allGranted);

        void onPermissionRevokeCanceled();
    }

    private final int mRequestId;
    private final List<PermissionItem> mItems;

    public PermissionRequestInfo(int requestId, List<PermissionItem> items) {
        mRequestId = requestId;
        mItems = items != null ? items : new ArrayList<PermissionItem>();
    }

    public int getRequestId() {
        return mRequestId;
    }

    public List<PermissionItem> getPermissionItems() {
        return mItems;
    }
}
