package com.tencent.mtt.base.stat;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.callback.BaseCallback;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.interfaces.ExtraStatReporter;
import com.tencent.mtt.base.stat.interfaces.ILoginStatListener;
import com.tencent.mtt.base.stat.interfaces.ReporterFactory;
import com.tencent.mtt.base.stat.interfaces.StatEventSink;
import com.tencent.mtt.external.beacon.BeaconListener;
import com.tencent.mtt.external.beacon.BeaconUploader;

/**
 * The browser process's stat parts as the registry hands them out: the extra reporters (unit
 * time, stat files, login), the boot step that loads the stat files, the shutdown step that saves
 * them, and the app state that moves the stats along (background/finish flush and upload).
 */
public class BrowserStatProxy implements ReporterFactory.IExtraReportProvider, BaseCallback, ShutdownListener,
        ActivityHandler.AppStateListener {
    private static final BrowserStatProxy INSTANCE = new BrowserStatProxy();

    private final UnitTimeStatWrapper unitTimeStat = new UnitTimeStatWrapper();
    private BeaconListener beaconListener;
    private volatile int processState = 0;
    private boolean inited = false;

    public static BrowserStatProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Run once when the stats start (from StatManager's constructor): follows the app state and
     * starts the stats SDK on the report thread (its set-up reads the channel, which stats again).
     */
    @Override
    public synchronized void init() {
        if (!inited) {
            inited = true;
            ActivityHandler.getInstance().addAppStateListener(this);
            BrowserExecutorSupplier.reportExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BeaconUploader.getInstance().initBeaconIfNeeded();
                }
            });
        }
    }

    @Override
    public synchronized BeaconListener getBeaconListener() {
        if (beaconListener == null) {
            beaconListener = new BeaconInstallObserver();
        }
        return beaconListener;
    }

    @Override
    public StatEventSink getEventSink() {
        return unitTimeStat;
    }

    @Override
    public ExtraStatReporter getExtraStatReporter() {
        return StatDataManager.getInstance();
    }

    @Override
    public ILoginStatListener getLoginStatListener() {
        return LoginBeaconStatManager.getInstance();
    }

    /** 0 while the app is in the foreground, 1 otherwise. */
    @Override
    public int getProcessState() {
        return processState;
    }

    /** Boot step: read the stat files left by earlier runs so they are uploaded; start the free Wi-Fi timer. */
    @Override
    public void load() {
        init();
        StatDataManager.getInstance().loadStatDataFiles();
        FreeWifiTimeReporter.getInstance().load();
    }

    @Override
    public void onShutdown() {
        StatManager.getInstance().shutdown();
    }

    @Override
    public void onApplicationState(ActivityHandler.AppState state) {
        processState = state == ActivityHandler.AppState.foreground ? 0 : 1;
        StatManager.getInstance().onApplicationState(BeaconUploader.AppState.valueOf(state.name()));
        FreeWifiTimeReporter.getInstance().onApplicationStateChanged(state);
    }
}
