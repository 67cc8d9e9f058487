package com.tencent.mtt.base.notification.facade;

import android.webkit.ValueCallback;

/** A page's request for device resources, answered through the callback. */
public class PermissionRequest {
    public final int resourceCount;
    public final boolean allowPersist;
    public final ValueCallback<Boolean> callback;

    public PermissionRequest(int resourceCount, boolean allowPersist, ValueCallback<Boolean> callback) {
        this.resourceCount = resourceCount;
        this.allowPersist = allowPersist;
        this.callback = callback;
    }
}
