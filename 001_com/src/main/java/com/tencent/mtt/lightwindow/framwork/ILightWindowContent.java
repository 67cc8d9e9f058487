package com.tencent.mtt.lightwindow.framwork;

import android.os.Bundle;
import android.view.View;

/** A light window that fills a LightWindowFrame. */
public interface ILightWindowContent extends LightWindowClient {
    @Override
    default View createView(LightWindowHost host, TitleBarBuilder titleBar, Bundle args) {
        return createView(host, new LightWindowFrame(host.getContainer(), args), args);
    }

    View createView(LightWindowHost host, LightWindowFrame frame, Bundle args);
}
