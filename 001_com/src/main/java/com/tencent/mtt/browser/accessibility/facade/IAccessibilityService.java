package com.tencent.mtt.browser.accessibility.facade;

/**
 * The browser's accessibility service, which can set the default browser on older systems.
 */
public interface IAccessibilityService {
    boolean isAccessibilityEnabled();
}
