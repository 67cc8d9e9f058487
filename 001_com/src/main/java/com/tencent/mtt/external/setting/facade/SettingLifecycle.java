package com.tencent.mtt.external.setting.facade;

/**
 * What the settings controller tells the page on top of its stack.
 */
public interface SettingLifecycle {
    /** The page became the current one. */
    void onPageEnter();

    /** The page stopped being the current one. */
    void onPageLeave();

    /** The window came back to the foreground. */
    void onActive();

    /** The window got the focus. */
    void onFocus();

    /** true if the page consumed the back key. */
    boolean onBackPressed();
}
