package com.tencent.mtt.lightwindow.framwork;

import android.content.Context;
import android.widget.FrameLayout;

/** The content of a light window (a web body or a native view). */
public class LightWindowContent extends FrameLayout {
    public LightWindowContent(Context context) {
        super(context);
    }
}
