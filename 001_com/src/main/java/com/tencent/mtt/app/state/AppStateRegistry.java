package com.tencent.mtt.app.state;

/**
 * Application-wide state that ends with the process: on terminate, nothing stays registered for
 * screen changes.
 */
public class AppStateRegistry {
    private static final AppStateRegistry sInstance = new AppStateRegistry();

    private boolean terminated = false;

    public static AppStateRegistry getInstance() {
        return sInstance;
    }

    public void onTerminate() {
        terminated = true;
        AppTerminator.getInstance().clear();
    }

    /** Tells the registered parts that a screen setting changed, until the app terminates. */
    public void notifyChanged() {
        if (!terminated) {
            AppTerminator.getInstance().notifyModeChanged();
        }
    }

    public boolean isTerminated() {
        return terminated;
    }
}
