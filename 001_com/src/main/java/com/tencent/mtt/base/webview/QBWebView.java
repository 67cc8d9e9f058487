package com.tencent.mtt.base.webview;

import android.content.Context;
import android.view.MotionEvent;

/** The web view of a browser window; a touch interceptor may take touches first. */
public class QBWebView extends WebViewProxy {
    public interface TouchEventInterceptor {
        boolean onInterceptTouchEvent(MotionEvent event);
    }

    private TouchEventInterceptor mInterceptor;

    public QBWebView(Context context) {
        super(context);
    }

    public void setTouchEventInterceptor(TouchEventInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptor != null && mInterceptor.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
