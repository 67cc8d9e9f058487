package com.tencent.mtt.app.state;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;

/**
 * Tells the registered parts of the app when the screen they are laid out on changes: its
 * orientation (onModeChanged(true)), its size (onSizeChanged) or the multi-window zone the app
 * runs in (onZoneChanged, then onModeChanged(false)).
 */
public class AppTerminator {

    public interface AppStateRegistry {
        void onZoneChanged();

        void onSizeChanged();

        void onModeChanged(boolean orientationChanged);
    }

    /** Same callbacks as AppStateRegistry, under the name the function windows use. */
    public interface AppRegistry extends AppStateRegistry {
    }

    private static AppTerminator sInstance = null;

    private final ArrayList<AppStateRegistry> registries = new ArrayList<AppStateRegistry>();
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private int widthDp = 0;
    private int heightDp = 0;
    private boolean multiWindow = false;

    public static synchronized AppTerminator getInstance() {
        if (sInstance == null) {
            sInstance = new AppTerminator();
        }
        return sInstance;
    }

    public void register(AppStateRegistry registry) {
        addListener(registry);
    }

    public void unregister(AppStateRegistry registry) {
        removeListener(registry);
    }

    public void addListener(AppStateRegistry registry) {
        synchronized (registries) {
            if (registry != null && !registries.contains(registry)) {
                registries.add(registry);
            }
        }
    }

    public void removeListener(AppStateRegistry registry) {
        synchronized (registries) {
            registries.remove(registry);
        }
    }

    public void clear() {
        synchronized (registries) {
            registries.clear();
        }
    }

    private AppStateRegistry[] copy() {
        synchronized (registries) {
            return registries.toArray(new AppStateRegistry[registries.size()]);
        }
    }

    /**
     * The first configuration seen is only recorded.
     */
    public void onConfigurationChanged(Configuration newConfig, Activity activity) {
        if (newConfig == null) {
            return;
        }
        boolean first = orientation == Configuration.ORIENTATION_UNDEFINED;
        boolean orientationChanged = newConfig.orientation != orientation;
        boolean sizeChanged = newConfig.screenWidthDp != widthDp || newConfig.screenHeightDp != heightDp;
        orientation = newConfig.orientation;
        widthDp = newConfig.screenWidthDp;
        heightDp = newConfig.screenHeightDp;
        if (first) {
            return;
        }
        if (orientationChanged) {
            for (AppStateRegistry r : copy()) {
                r.onModeChanged(true);
            }
        } else if (sizeChanged) {
            for (AppStateRegistry r : copy()) {
                r.onSizeChanged();
            }
        }
    }

    /** A screen setting changed (e.g. the rotate setting): the parts check their mode again. */
    public void notifyModeChanged() {
        for (AppStateRegistry r : copy()) {
            r.onModeChanged(false);
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode == multiWindow) {
            return;
        }
        multiWindow = isInMultiWindowMode;
        for (AppStateRegistry r : copy()) {
            r.onZoneChanged();
            r.onModeChanged(false);
        }
    }
}
