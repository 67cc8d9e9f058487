/*
 * Exposes a device query to page JavaScript; getDeviceIMEI records the call under the jsDevice
 * statistic and returns null.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.JsHelper;

public class DeviceJsApi extends JsApiBase {
	protected JsHelper helper;
	private String domain;

	public DeviceJsApi(JsHelper helper, String domain) {
		super(helper);
		this.helper = helper;
		this.domain = domain;
	}
	
	@JavascriptInterface
	public String getDeviceIMEI() {
		JsHelper.statJsApiCall("jsDevice");
		return null;
	}
}
