package com.tencent.mtt.browser.security.facade;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/** A page told the security level of its URL. */
public interface ISecurityListener {
    void onSecurityLevelGot(SecurityLevelBase level, boolean isMainFrame);
}
