/*
 * Keeps a web view, mode and tag, and registers itself with IAccountService as an account UI
 * listener as soon as it is built; its login callbacks and ReqBrowser do nothing. Call destroy()
 * to undo that registration and drop the web view reference.
 */
package com.tencent.mtt.browser.jsextension.bridge;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class JsLoginListener implements AccountUIListener
{
	IX5WebView webView = null;
	int mode = 0;
	Object tag = null;
	@JavascriptInterface
	public void ReqBrowser(String sHead, String sLoginUrl, String sLoginParam)
	{
	}
	public JsLoginListener(IX5WebView webView, int mode, Object tag)
	{
		this.webView = webView;
		this.mode = mode;
		this.tag = tag;
		QBContext.getInstance().getService(IAccountService.class).addUIListener(this);
	}
	
	
	@Override
	public void onLoginSuccess() 
	{
	}
	@Override
	public void onLoginFailed(int nFailType, String sFailMsg) 
	{
	}
	
	public void destroy()
	{
		QBContext.getInstance().getService(IAccountService.class).removeUIListener(this);
		webView = null;
	}
}
