package com.tencent.mtt.browser.setting.manager;

/** The skin-change listeners under the name some callers import; the registry is SkinChangeNotifier. */
public class SkinListenerManager {
    public static SkinChangeNotifier getInstance() {
        return SkinChangeNotifier.getInstance();
    }
}
