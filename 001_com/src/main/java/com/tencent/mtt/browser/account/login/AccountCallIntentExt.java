/*
 * Routes browser intents whose URL QBUrlUtils accepts into the active web page, loading the real
 * URL taken from it.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Intent;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.facade.IIntentCallExtension;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IIntentCallExtension.class)
public class AccountCallIntentExt implements IIntentCallExtension {
	@Override
	public boolean canHandleIntent(Intent intent, String schme, String url) {
		// Acceptance depends only on the URL; the intent and scheme are not looked at.
		return QBUrlUtils.canHandleUrl(url);
	}

	@Override
	public boolean handleIntent(Intent intent, String schme, String url) {
		// A javascript result is dropped but the intent still counts as handled.
		String realUrl = QBUrlUtils.getRealUrl(url);
		if(!UrlUtils.isJavascript(realUrl)){
			WebPage webview = BrowserWindowManager.getActiveWebView();
			// With no active web page the URL is dropped, yet true is still returned below.
			if(webview!=null){
				webview.loadUrl(realUrl);
			}
		}
		return true;
	}

}
