package com.tencent.mtt.react.inhost;

import android.os.Bundle;
import android.view.View;

/**
 * Creates and releases the root views of React pages through the engine, and passes host changes
 * (skin, image loading) on to them.
 */
public class ReactViewManager {
    private static ReactViewManager instance;

    public static synchronized ReactViewManager getInstance() {
        if (instance == null) {
            instance = new ReactViewManager();
        }
        return instance;
    }

    public View createRootView(ReactModuleParams params) {
        if (!ReactManager.getInstance().isAvailable()) {
            return null;
        }
        return ReactHostEngine.getInstance().getEngine().createModuleView(params);
    }

    public void destroyRootView(View rootView) {
        if (rootView != null) {
            ReactHostEngine.getInstance().getEngine().destroyModule(rootView);
        }
    }

    public void notifySkinChanged(View rootView) {
        if (rootView != null) {
            ReactViewTreeHelper.getInstance().applySkinToViewTree(rootView);
        }
    }

    public void notifyImageLoadConfigChanged(View rootView) {
        if (rootView != null) {
            Bundle params = new Bundle();
            params.putInt("rootTag", rootView.getId());
            ReactHostEngine.getInstance().sendEvent("imageLoadConfigChanged", params);
        }
    }
}
