package com.tencent.mtt.browser.security.facade;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/** Told the security level of a URL. */
public interface SecurityResultListener {
    void onSecurityLevel(SecurityLevelBase level, boolean isReal);
}
