package com.tencent.mtt.browser.security.facade;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/** Told the result of a download's security check, passed as the check's callback. */
public interface SecurityCheckListener extends SecurityCallback {
    void onSecurityResult(SecurityLevelBase status, boolean isFromBrowser);

    void onDialogDismiss();

    @Override
    default void onSecurityResult(SecurityCheckResult result, boolean notCached) {
        onSecurityResult((SecurityLevelBase) result, notCached);
    }

    /** A failed check gives no level: the listener hears nothing. */
    @Override
    default void onCheckFailed() {
    }
}
