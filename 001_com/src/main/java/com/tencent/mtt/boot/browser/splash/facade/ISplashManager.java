package com.tencent.mtt.boot.browser.splash.facade;

import com.tencent.common.manifest.annotation.Service;

/**
 * The splash screen as other parts see it (implemented by SplashManager).
 */
@Service
public interface ISplashManager {
    /** A push command changed the splash data; isInProp when it came with the push itself. */
    void onPushCmdReceived(boolean isInProp);

    /**
     * 1: a splash view is attached; 2: a splash dialog shows; 3: a splash is due this boot;
     * 4: a splash view shows.
     */
    boolean canShowType(int type);

    void removeSplash();

    /** The splash page can now be touched (a web splash finished loading). */
    void onSplashInteractive();

    void setWindowBackground(boolean needWindowBg);

    /** canShowType under the name the intent activities use. */
    boolean isSplashShowing(int type);

    /** The web splash page reports it has loaded. */
    void onSplashPageLoaded();

    /** An opaque web splash hides the window background. */
    void setSplashOpaque(boolean opaque);
}
