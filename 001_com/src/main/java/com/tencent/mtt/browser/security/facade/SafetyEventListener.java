package com.tencent.mtt.browser.security.facade;

/** Told when the security app is installed or removed. */
public interface SafetyEventListener {
    void onQQSecureInstall();

    void onQQSecureUninstall();
}
