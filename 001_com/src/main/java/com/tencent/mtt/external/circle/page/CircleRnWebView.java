/*
 * React Native web view that adds the circle JS bridge, CircleRnJsExtension, under
 * CircleConstants.name. When settings are available, it also appends " CirclePortal" to the user
 * agent. The nested creator implements IReactViewCreater, so the React framework can build this
 * view from a Context.
 */
package com.tencent.mtt.external.circle.page;

import android.content.Context;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.IReactViewCreater;
import com.tencent.mtt.external.circle.CircleConstants;
import com.tencent.mtt.external.circle.presenter.js.CircleRnJsExtension;
import com.tencent.mtt.react.view.webview.ReactQBWebViewManager;

/**
 * React web view that exposes the circle JS interface
 */
public class CircleRnWebView extends ReactQBWebViewManager.ReactWebView
{
	public CircleRnWebView(ThemedReactContext context) {
		super(context);
		addJavascriptInterface(new CircleRnJsExtension(this),CircleConstants.name);
		// The user agent is changed only when settings exist; otherwise the view keeps its default
		// agent.
		if ( getSettings() != null ){
			final String ua = getSettings().getUserAgentString();
			getSettings().setUserAgentString(ua + " CirclePortal");	
		}
	}
	
	public static class CircleRnWebViewCreater implements IReactViewCreater
	{

        @Override
        public Object create(Context context)
		{
			return createWebView(context);
		}
        
        
        
        public ReactQBWebViewManager.ReactWebView createWebView(Context context)
        {
            // The context must be a ThemedReactContext; any other Context makes this cast throw
            // ClassCastException.
            return new CircleRnWebView((ThemedReactContext)context);
        }

        
	}
}
