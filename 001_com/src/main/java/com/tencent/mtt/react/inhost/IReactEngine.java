package com.tencent.mtt.react.inhost;

import android.os.Bundle;
import android.view.View;

/**
 * The React engine as the host sees it: module views, engine state and events to JS.
 */
public interface IReactEngine {
    String getVersion();

    View createModuleView(ReactModuleParams info);

    boolean isEngineReady();

    void sendEvent(String eventName, Bundle params);

    void reloadModule(View view);

    void destroyModule(View view);

    void releaseModule(View view, boolean force);
}
