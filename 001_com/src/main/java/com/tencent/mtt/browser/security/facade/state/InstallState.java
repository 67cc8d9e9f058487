package com.tencent.mtt.browser.security.facade.state;

/** Whether the security app is installed and its protection on. */
public enum InstallState {
    UNINSTALL,
    INSTALL_OFF,
    INSTALL_ON,
    INSTALL_UNKNOWN
}
