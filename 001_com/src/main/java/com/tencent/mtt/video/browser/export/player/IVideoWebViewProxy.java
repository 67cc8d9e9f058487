package com.tencent.mtt.video.browser.export.player;

import android.view.View;

/**
 * A web view the host creates for the player.
 */
public interface IVideoWebViewProxy {
    View getView();

    void loadUrl(String url);

    void setVideoWebViewClient(IVideoWebViewClient client);

    void addJavascriptInterface(Object object, String name);

    void destroy();
}
