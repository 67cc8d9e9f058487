package com.tencent.mtt.lightwindow.framwork;

import android.os.Bundle;
import android.view.View;

/**
 * A light window that fills a LightWindowContainer (title bar, close and share buttons) or builds
 * its own frame view from the title bar.
 */
public interface ILightWindow extends LightWindowClient {
    @Override
    default View createView(LightWindowHost host, TitleBarBuilder titleBar, Bundle args) {
        return onCreateFrameView(host, titleBar, args);
    }

    default View onCreateFrameView(LightWindowHost host, TitleBarBuilder titleBar, Bundle args) {
        return createView(host, new LightWindowContainer(host.getContainer(), args), args);
    }

    default View createView(LightWindowHost host, LightWindowContainer container, Bundle args) {
        return null;
    }

    @Override
    default void onBackPressed() {
        onBack();
    }

    default void onBack() {
    }

    default void onRestart() {
        onActivityRestart();
    }

    default void onDetach() {
    }

    default void onWindowAttached() {
    }
}
