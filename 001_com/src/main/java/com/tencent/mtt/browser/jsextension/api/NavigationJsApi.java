/*
 * Lets page JavaScript make the browser go back one page, acting only when the helper is an
 * X5WebViewWrapper whose web view client is a PageFrame.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.X5WebViewWrapper;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.PageFrame;

public class NavigationJsApi extends JsApiBase {
	protected JsHelper helper;
	private String domain;

	public NavigationJsApi(JsHelper helper, String domain) {
		super(helper);
		this.helper = helper;
		this.domain = domain;
	}
	
	@JavascriptInterface
	public void back() {
		if (!(this.helper instanceof X5WebViewWrapper))
			return;
		final BrowserWindow2 client = ((X5WebViewWrapper) this.helper).getIWebViewClient();
		if ((client instanceof PageFrame)) {
			// JavascriptInterface methods run off the UI thread, so back(false) is posted to the
			// main thread.
			BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
				@Override
				public void run() {
					((PageFrame) client).back(false);
				}
			});
		}
	}
}
