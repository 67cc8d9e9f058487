package com.tencent.mtt.browser.memstat.facade;

import com.tencent.common.callback.BaseCallback;

/** Memory use statistics and low-memory handling. */
public interface IMemoryUsageStatService {
    BaseCallback getBootLoader();

    void reportOutOfMemory(int from);

    void onOutOfMemory(int from);

    void trimMemory(int level);

    void statMemoryUsage(int from);
}
