package com.tencent.mtt.external.cooperate;

import com.tencent.common.callback.BaseCallback;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.external.rqd.RQDManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The crash handling of each process: the crash reporter (RQDManager) is started once, and caught
 * exceptions are reported through it. The page recovery registers here to be kept with it.
 */
public class CooperateImpl implements ICooperateService, ICooperateService.CooperateManager {
    private static CooperateImpl sInstance;

    private final CopyOnWriteArrayList<IRecover> callbacks = new CopyOnWriteArrayList<IRecover>();

    public static synchronized CooperateImpl getInstance() {
        if (sInstance == null) {
            sInstance = new CooperateImpl();
        }
        return sInstance;
    }

    @Override
    public void init() {
        RQDManager.getInstance().startCrashReporting();
    }

    @Override
    public void prepare() {
        init();
    }

    @Override
    public void start() {
        init();
    }

    @Override
    public BaseCallback getBootLoader() {
        return RQDManager.getInstance();
    }

    @Override
    public CooperateManager getCooperateManager() {
        return this;
    }

    @Override
    public void addCallback(IRecover callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void reportException(Thread thread, Throwable e, String extra, String detail) {
        init();
        RQDManager.getInstance().handleCatch(thread, e, extra, detail == null ? null : detail.getBytes());
    }
}
