package com.tencent.mtt.browser.gesture.backforward;

/**
 * Something that may take over a page frame's back/forward gesture.
 */
public interface BackforwardInterceptor {
}
