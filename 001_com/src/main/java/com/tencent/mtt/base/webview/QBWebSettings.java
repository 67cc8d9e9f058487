package com.tencent.mtt.base.webview;

import android.webkit.WebSettings;

/** The settings of the app's web views. */
public class QBWebSettings extends WebSettingsProxy {
    public QBWebSettings(WebSettings settings) {
        super(settings);
    }
}
