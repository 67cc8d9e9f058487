package com.tencent.mtt.browser.security.facade;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/** Told the result of a download's security check. */
public interface SecurityCheckListener {
    void onSecurityResult(SecurityLevelBase status, boolean isFromBrowser);
}
