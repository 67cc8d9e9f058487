package com.tencent.mtt.external.cooperate;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The crash handling of each process: once started, an uncaught exception is reported before the
 * process's previous handler gets it. The page recovery registers here to be kept with it.
 */
public class CooperateImpl implements ICooperateService, ICooperateService.CooperateManager, Thread.UncaughtExceptionHandler {
    static final String TAG = "CooperateImpl";
    private static CooperateImpl sInstance;

    private final CopyOnWriteArrayList<IRecover> callbacks = new CopyOnWriteArrayList<IRecover>();
    private Thread.UncaughtExceptionHandler previous;
    private boolean started;

    public static synchronized CooperateImpl getInstance() {
        if (sInstance == null) {
            sInstance = new CooperateImpl();
        }
        return sInstance;
    }

    @Override
    public synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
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
        return new BaseCallback() {
            @Override
            public void load() {
                init();
            }
        };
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
        LogUtils.e(TAG, "exception in " + (thread == null ? "?" : thread.getName()) + " " + extra
                + (detail == null ? "" : " " + detail) + ": " + android.util.Log.getStackTraceString(e));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        reportException(thread, e, "crash", null);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
