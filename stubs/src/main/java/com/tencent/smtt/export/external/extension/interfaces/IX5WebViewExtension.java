package com.tencent.smtt.export.external.extension.interfaces;

import android.graphics.drawable.Drawable;

/** Stand-in for the X5 engine's web view extension: only the members the app calls. */
public interface IX5WebViewExtension {
    IX5WebSettingsExtension getSettingsExtension();

    void clearMemoryCache();

    void setVerticalTrackDrawable(Drawable drawable);

    Object invokeMiscMethod(String method, android.os.Bundle args);
}
