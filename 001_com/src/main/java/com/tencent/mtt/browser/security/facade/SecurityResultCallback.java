package com.tencent.mtt.browser.security.facade;

/** The answer of a security check: the result (fromCache false when just checked) or a failure. */
public interface SecurityResultCallback {
    void onSecurityResult(SecurityCheckResult result, boolean notCached);

    void onCheckFailed();
}
