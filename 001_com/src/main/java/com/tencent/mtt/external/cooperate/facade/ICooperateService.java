package com.tencent.mtt.external.cooperate.facade;

import com.tencent.common.callback.BaseCallback;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;

/** Crash reporting and recovery shared by the browser's processes. */
public interface ICooperateService {
    /** Runs the crash handling of the process. */
    interface CooperateManager {
        void start();
    }

    void init();

    void prepare();

    BaseCallback getBootLoader();

    CooperateManager getCooperateManager();

    void addCallback(IRecover callback);

    void reportException(Thread thread, Throwable e, String extra, String detail);
}
