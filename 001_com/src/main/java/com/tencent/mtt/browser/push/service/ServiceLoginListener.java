package com.tencent.mtt.browser.push.service;

/** Told when the push process has got its GUID (ret 0) or gave up (ret < 0). */
public interface ServiceLoginListener {
    void onServiceLoginEnd(int ret);
}
