package com.tencent.mtt.browser.video;

import android.content.Context;

import com.tencent.mtt.base.webview.QBWebView;

/**
 * The web view of the video pages (comments, ad details, feedback). The X5 display settings
 * (display mode, its size) only apply to an X5 core; with the system web view the zoom and the
 * alpha are applied and the display mode keeps the page's own layout.
 */
public class VideoWebView extends QBWebView {

    public VideoWebView(Context context) {
        super(context);
    }

    /** Zooms the page to ratio (1 = 100%). */
    public void setZoomRatio(float ratio) {
        getSysWebView().setInitialScale(Math.round(ratio * 100));
    }

    public void setContentScale(float scale) {
        setZoomRatio(scale);
    }

    public void setAlphaFactor(float alpha) {
        setAlpha(alpha);
    }

    /** An X5 display mode; the system web view has none. */
    public void setDisplayMode(byte mode) {
    }

    /** The size of an X5 display mode; the system web view has none. */
    public void setDisplayModeSize(byte mode, int width, int height) {
    }
}
