package com.tencent.mtt.browser.security.facade;

/** Told when the security app is added or removed (setting pages). */
public interface SecurityAppListener {
    void onSecurityAppAdded();

    void onSecurityAppRemoved();
}
