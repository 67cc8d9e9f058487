/*
 * Base for the JavaScript bridge classes. Subclasses register method-name-to-domain entries in
 * apiDomains, and checkJsAPICanVisist allows any method with no entry and asks the helper about
 * the rest.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.text.TextUtils;

import com.tencent.mtt.browser.jsextension.JsHelper;

import java.util.HashMap;

public class JsApiBase {
	public JsHelper mHelper;
	protected HashMap<String, String> apiDomains = null;

	public JsApiBase(JsHelper helper) {
		apiDomains = new HashMap<String, String>();
		mHelper = helper;
	}

	public boolean checkJsAPICanVisist(String key) {
		String domain = apiDomains.get(key);
		// 如果没有设置domain，则直接返回允许调用
		if (TextUtils.isEmpty(domain)) {
			return true;
		}
		return mHelper.checkCanJsApiVisit_QQDomain(domain);
	}
}
