package com.tencent.mtt.browser.security.facade;

/** A caller's callback for a URL or file security check. */
public interface SecurityCallback extends SecurityResultCallback {
}
