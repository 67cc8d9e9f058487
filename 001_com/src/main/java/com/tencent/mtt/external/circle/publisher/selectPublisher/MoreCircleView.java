package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.external.circle.CircleConstants;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.lightwindow.framwork.TitleBarBuilder;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

/**
 * The page listing more circles to post to: a web page whose "circle" JavaScript object
 * (MoreCirlceJsExtension) reports the circle picked.
 */
public class MoreCircleView extends QBFrameLayout {
    static final String MORE_CIRCLE_URL = "https://quan.qq.com/circle/more";
    private final WebViewProxy webView;

    public MoreCircleView(Context context, TitleBarBuilder titleBar, LightWindowHost host) {
        super(context);
        webView = new WebViewProxy(context);
        webView.addJavascriptInterface(new MoreCirlceJsExtension(), CircleConstants.name);
        addView(webView, new FrameLayout.LayoutParams(-1, -1));
        webView.loadUrl(MORE_CIRCLE_URL);
    }
}
