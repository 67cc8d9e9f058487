package com.tencent.mtt.browser.security.facade;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/** Told the security level of a URL; may be passed as a check's callback. */
public interface SecurityResultListener extends SecurityCallback {
    void onSecurityLevel(SecurityLevelBase level, boolean isReal);

    @Override
    default void onSecurityResult(SecurityCheckResult result, boolean notCached) {
        onSecurityLevel(result, notCached);
    }

    /** A failed check gives no level: the listener hears nothing. */
    @Override
    default void onCheckFailed() {
    }
}
