/*
 * Gives page JavaScript the current network type and a one-shot location request, each allowed
 * only when the helper accepts the domain key registered for it. Location answers come back later:
 * a javascript: URL is loaded that calls the page function named in the request.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.browser.jsextension.JsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkJsApi extends JsApiBase {
	protected JsHelper helper;
	private String domain;

	public NetworkJsApi(JsHelper helper, String domain) {
		super(helper);
		this.helper = helper;
		this.domain = domain;
		apiDomains.put("getApn", domain + ".getApn");
		apiDomains.put("getGeolocation", domain + ".getGeolocation");
	}

	@Override
	public boolean checkJsAPICanVisist(String key) {
		String domain = this.apiDomains.get(key);

		if (!TextUtils.isEmpty(domain)) {
			if (key.equals("getApn"))
				return this.helper.checkCanJsApiVisit_QQDomain(domain);
			if (key.equals("getGeolocation")) {
				return this.helper.checkCanJsApiVisit_QQDomain(domain);
			}
		}

		return true;
	}

	@JavascriptInterface
	public String getApn() {
		JsHelper.statJsApiCall("jsNetwork");
		if (!checkJsAPICanVisist("getApn")) {
			JsHelper.statJsApiCheckDomainFail("jsNetwork");
			return null;
		}
		return Apn.getApnName(Apn.getApnTypeS());
	}

	@JavascriptInterface
	public boolean getGeolocation(String paramString) {
		JsHelper.statJsApiCall("jsNetwork");
		if (!checkJsAPICanVisist("getGeolocation")) {
			JsHelper.statJsApiCheckDomainFail("jsNetwork");
			return false;
		}
		        final String successCallback;
		        final String errorCallback;
		        JSONObject params;
		        // paramString must be a JSON object holding both cbSuccess and cbError; text that
		        // cannot be parsed, or a missing name, returns false and requests no location.
		        try {
		        	params = new JSONObject(paramString);
		        } catch (Exception e) {
		            return false;
		        }
		        try {
		            successCallback = params.getString("cbSuccess");
		            errorCallback = params.getString("cbError");
		        } catch (JSONException e) {
		            e.printStackTrace();
		            return false;
		        }
		        GeolocationManager.getInstance().requestLocation(new ValueCallback<Location>() {

		            @Override
		            public void onReceiveValue(Location value) {
		                LogUtils.d("GeolocationClient", "value:" + value.toString());
		                if (successCallback != null) {
		                    JSONObject json = new JSONObject();
		                    try {
		                        // Coordinates are sent as strings: for callback onLoc the page
		                        // runs
		                        // javascript:onLoc({"latitude":"22.5","longitude":"113.9","ret":"true"}).
		                        json.put("latitude", Double.toString(value.getLatitude()));
		                        json.put("longitude", Double.toString(value.getLongitude()));
		                        json.put("ret", "true");
		                    } catch (Exception e) {
		                        return;
		                    }
		                    helper.loadUrl("javascript:" + successCallback + "(" + json + ")");
		                }
		            }

		        }, new ValueCallback<Bundle>() {

		            @Override
		            public void onReceiveValue(Bundle value) {
		                if (errorCallback != null) {
		                    JSONObject json = new JSONObject();
		                    try {
		                        // The error Bundle's contents are not passed on; the page only
		                        // receives ret set to false.
		                        json.put("ret", "false");
		                    } catch (Exception e) {
		                        return;
		                    }
		                    helper.loadUrl("javascript:" + errorCallback + "(" + json + ")");
		                }                
		            }
		            
		        });
		        // true means the request was issued, not that a location was found; the outcome
		        // arrives through one of the two callbacks.
		        return true;

	}
}
