package com.tencent.mtt.lightwindow.framwork;

import android.os.Bundle;
import android.view.View;

/** A light window page that builds its view from the activity's title bar. */
public interface ILightWindowPage extends LightWindowClient {
    @Override
    default View createView(LightWindowHost host, TitleBarBuilder titleBar, Bundle args) {
        return createFrameView(host, titleBar, args);
    }

    View createFrameView(LightWindowHost host, TitleBarBuilder titleBar, Bundle args);

    default void onPageDetach() {
    }
}
