package com.tencent.mtt.browser.desktop;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.desktop.facade.IFrequentVisitDataManager;

/**
 * The frequent-visit desktop shortcuts open the browser's main activity. The sites themselves are
 * not kept here (nothing hands them over), so there is nothing to write back at shutdown.
 */
public class FrequentVisitDataManager implements IFrequentVisitDataManager {
    private static FrequentVisitDataManager sInstance;

    public static synchronized FrequentVisitDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new FrequentVisitDataManager();
        }
        return sInstance;
    }

    @Override
    public Class<?> getShortcutActivityClass() {
        return MainActivity.class;
    }

    @Override
    public ShutdownListener getShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
            }
        };
    }
}
