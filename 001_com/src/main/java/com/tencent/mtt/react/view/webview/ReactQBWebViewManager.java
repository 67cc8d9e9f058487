package com.tencent.mtt.react.view.webview;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.IReactViewCreater;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.base.webview.WebViewClientBase;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.react.view.webview.evnets.onShouldStartLoadWithRequest;
import com.tencent.mtt.uifw2.base.resource.QBContextWrapper;

/**
 * The web view of React pages. A page may supply its own web view class through the
 * "support_custom_webview_creater" setting of its context.
 */
public class ReactQBWebViewManager extends SimpleViewManager<ReactQBWebViewManager.ReactWebView> {
    protected static final String REACT_CLASS = "RCTQBWebView";

    /** A web view that reports page messages and navigations to its React page. */
    public static class ReactWebView extends QBWebView {
        public ReactWebView(ThemedReactContext context) {
            super(context);
            setWebViewClient(new WebViewClientBase() {
                @Override
                public boolean shouldOverrideUrlLoading(WebViewProxy webView, String url) {
                    dispatchEvent(new onShouldStartLoadWithRequest(getId(), url));
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            });
        }

        /** Sends a message of the page to its React page as an onMessage event. */
        public void onMessage(final String message) {
            dispatchEvent(new Event<Event>(getId()) {
                @Override
                public String getEventName() {
                    return "onMessage";
                }

                @Override
                public void dispatch(RCTEventEmitter rctEventEmitter) {
                    WritableMap event = new WritableNativeMap();
                    event.putString("data", message);
                    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
                }
            });
        }

        void dispatchEvent(Event event) {
            ReactContext reactContext = (ReactContext) getContext();
            UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
            if (uiManager != null) {
                uiManager.getEventDispatcher().dispatchEvent(event);
            }
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactWebView createViewInstance(ThemedReactContext context) {
        Context base = context.getBaseContext();
        if (base instanceof QBContextWrapper) {
            Object creater = ((QBContextWrapper) base).getConfig("support_custom_webview_creater");
            if (creater instanceof IReactViewCreater) {
                Object view = ((IReactViewCreater) creater).create(context);
                if (view instanceof ReactWebView) {
                    return (ReactWebView) view;
                }
            }
        }
        return new ReactWebView(context);
    }

    @ReactProp(name = "url")
    public void setUrl(ReactWebView view, String url) {
        if (url != null) {
            view.loadUrl(url);
        }
    }

    @Override
    public void onDropViewInstance(ReactWebView view) {
        view.destroy();
    }
}
