package com.tencent.mtt.browser.share.facade;

/** Told when the share content changed and when a share ended (result 0 shared, -1 cancelled, -2 no app). */
public interface ShareStateListener {
    void onShareInfoUpdated();

    void onShareFinished(int result, int appType);
}
