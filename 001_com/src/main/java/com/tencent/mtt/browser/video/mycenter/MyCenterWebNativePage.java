/*
 * Shows a web page inside a native page, wrapped in a light window frame with a given title and a
 * close button. The constructor builds a WebViewProxy with JavaScript and DOM storage enabled,
 * filling its parent, and keeps the window request for restoring. URLs pass through the native
 * group's resolveUrl before loading, and after destroy any further load is ignored.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.LightWindowFrame;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.xiafan.R;

public class MyCenterWebNativePage extends NativePage{

    private WebViewProxy webView = null;
    private WindowRequest window = null;
    private View actionView;
    /**
     * Set by destroy so that loadUrl stops loading into a destroyed web view.
     */
    private boolean destroyed;
    
    public MyCenterWebNativePage(Context context, WindowRequest wr, FrameLayout.LayoutParams params,
            TempLayerContainer dad,
            String title) {
        super(context, params, dad);
        window = wr;
        webView = new WebViewProxy(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LightWindowFrame lightWindow = new LightWindowFrame(context, null);
        initTitleBar(lightWindow, context, title);
        lightWindow.setContentView(webView);
        this.addView(lightWindow.getView());
    }

    /**
     * Same title bar as the sub page: it replaces actionView with the new close button. The page
     * is cast to View.OnClickListener, so it must be one.
     */
    private void initTitleBar(LightWindowFrame lightWindow, Context context, String title){
        LightWindowStyle style = new LightWindowStyle();
        QBImageView imageView = new QBImageView(context, false);
        int d = ResourceUtils.getDimensionPixelSize(R.dimen.titleButtonSize);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(d, d));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageNormalPressIntIds(R.drawable.close, R.color.titleColor, 0,
                R.color.pressedColor);
        lightWindow.setStyle(style).setActionView((View)imageView).setTitle(title, R.color.titleColor)
                .setActionClickListener((View.OnClickListener) this).setBackButtonVisible(false);
        actionView = imageView;
    }
    
    @Override
    public void destroy() {
        LogUtils.d("MyCenterWebNativePage", "destroy");
        if(webView != null){
            // Set only when a web view exists; with no web view, destroy changes nothing.
            destroyed = true;
            webView.destroy();
        }
    }

    @Override
    public String getRestoreUrl() {
        // Returns null rather than an empty string when there is no request or its url is empty.
        if(window != null && !TextUtils.isEmpty(window.url)){
            return window.url;
        }
        return null;
    }

    @Override
    public void loadUrl(String url) {
        if(destroyed)
            return;
        // The native group is cast without a check, so it must be a MyCenterNativeContainer. A
        // null or empty resolved URL is not loaded.
        String resolvedUrl = ((MyCenterNativeContainer)getNativeGroup()).resolveUrl(url);
        if(!TextUtils.isEmpty(resolvedUrl) && webView != null){
            webView.loadUrl(resolvedUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // Same close handling as the sub page: message code 5 goes to the framework delegate.
        if(v == actionView){
            IFrameworkDelegate frameworkDelegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
            frameworkDelegate.handleMttMessage(5, 0, 0, null, 0L);
        }
    }
}
