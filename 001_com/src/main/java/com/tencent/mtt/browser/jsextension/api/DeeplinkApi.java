package com.tencent.mtt.browser.jsextension.api;

import com.tencent.mtt.browser.jsextension.JsHelper;

/**
 * The x5mtt.deeplink() object. Deep links are handled by the web engine itself, so this build
 * offers the page no deep-link methods.
 */
public class DeeplinkApi extends JsApiBase {
	private String domain;

	public DeeplinkApi(JsHelper helper, String domain) {
		super(helper);
		this.domain = domain;
	}
}
