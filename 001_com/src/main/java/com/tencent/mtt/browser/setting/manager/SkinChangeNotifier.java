package com.tencent.mtt.browser.setting.manager;

import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered listeners that the skin changed (SkinManager.notifySkinListeners). */
public class SkinChangeNotifier {
    private static final SkinChangeNotifier sInstance = new SkinChangeNotifier();

    private final CopyOnWriteArrayList<SkinChangeListener> mListeners = new CopyOnWriteArrayList<SkinChangeListener>();

    public static SkinChangeNotifier getInstance() {
        return sInstance;
    }

    public void addSkinChangeListener(SkinChangeListener listener) {
        if (listener != null) {
            mListeners.addIfAbsent(listener);
        }
    }

    public void removeSkinChangeListener(SkinChangeListener listener) {
        mListeners.remove(listener);
    }

    public void addListener(SkinChangeListener listener) {
        addSkinChangeListener(listener);
    }

    public void removeListener(SkinChangeListener listener) {
        removeSkinChangeListener(listener);
    }

    public void notifySkinChanged(int type, String skinName) {
        SkinChangeEvent event = new SkinChangeEvent(type, skinName);
        for (SkinChangeListener listener : mListeners) {
            listener.onSkinChanged(event);
        }
    }
}
