/*
 * Exposes getNewsContentOffLine to page JavaScript behind the domain key built in the constructor
 * from the given domain; a denied call returns null and an allowed one returns an empty string.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.JsHelper;

public class FileJsApi extends JsApiBase {
	protected JsHelper helper;
	private String domain;

	public FileJsApi(JsHelper helper, String domain) {
		super(helper);
		this.helper = helper;
		this.domain = domain;
		apiDomains.put("getNewsContentOffLine", domain + ".getNewsContentOffLine");
	}
	
	@JavascriptInterface
	public String getNewsContentOffLine(String key) {
		JsHelper.statJsApiCall("jsFile");
		if (!checkJsAPICanVisist("getNewsContentOffLine"))
		{
			return null;
		}
		return "";
	}
}
