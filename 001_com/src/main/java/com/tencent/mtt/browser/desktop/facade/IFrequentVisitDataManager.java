package com.tencent.mtt.browser.desktop.facade;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.annotation.Service;

/**
 * The frequently visited sites, and the activity their desktop shortcuts open.
 */
@Service
public interface IFrequentVisitDataManager {
    Class<?> getShortcutActivityClass();

    ShutdownListener getShutter();
}
