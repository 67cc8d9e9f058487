/*
 * Exposes getHistory to page JavaScript behind the domain key registered in the constructor; it
 * logs each call, returns null when the helper denies the domain and an empty string otherwise.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.jsextension.JsHelper;

public class NovelJsApi extends JsApiBase {
	private String domain;
	protected JsHelper helper;

	public NovelJsApi(JsHelper helper, String domain) {
		super(helper);
		this.domain = domain;
		this.helper = helper;
		apiDomains.put("getHistory", domain + ".getHistory");
	}

	@JavascriptInterface
	public String getHistory(String id) {
		LogUtils.d("jsNovel", "getHistory");
		if (!checkJsAPICanVisist("getHistory"))
		{
			return null;
		}
		return "";
	}
}
