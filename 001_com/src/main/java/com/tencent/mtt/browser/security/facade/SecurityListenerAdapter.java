package com.tencent.mtt.browser.security.facade;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/** A security level listener doing nothing; override what is needed. */
public class SecurityListenerAdapter implements SecurityResultListener {
    @Override
    public void onSecurityLevel(SecurityLevelBase level, boolean isReal) {
    }
}
