package com.tencent.mtt.react.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.react.inhost.ReactModuleParams;
import com.tencent.mtt.react.update.BundleUpdateRequest;
import com.tencent.mtt.react.update.UpdateListener;

/**
 * Root view of one React module. A module without a local bundle fetches it first (see
 * setUpdateListener). When the module cannot be shown, the page's custom view, if it gave a
 * creator, takes its place.
 */
public class ReactModuleView extends ReactRootView {
    final ReactModuleParams moduleParams;
    private final StringBuilder steps = new StringBuilder();
    private boolean loadFailed;

    ReactModuleView(Context context, ReactModuleParams params) {
        super(context);
        moduleParams = params;
    }

    public ReactModuleParams getModuleParams() {
        return moduleParams;
    }

    void recordStep(String step) {
        steps.append(step);
    }

    public String getSteps() {
        return steps.toString();
    }

    /**
     * Asks the server for the module's bundle; the listener hears how the download ends.
     */
    void setUpdateListener(UpdateListener listener) {
        WUPTaskProxy.send(new BundleUpdateRequest().buildSingleRequest(moduleParams.moduleName, listener));
    }

    void startReactApplication(ReactInstanceManager instanceManager) {
        startReactApplication(instanceManager, moduleParams.activity, moduleParams.initialProps);
    }

    void onLoadFailed() {
        loadFailed = true;
        final ReactModuleParams.CustomViewCreator creator = moduleParams.customViewCreator;
        if (creator != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    View custom = creator.createCustomView();
                    if (custom != null && custom.getParent() == null) {
                        addView(custom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    void destroy() {
        unmountReactApplication();
    }
}
