/*
 * Abstract result carrying a code, message, app and order ids, a signature, a timestamp and extra
 * JSON; subclasses supply toJson.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OpenPlatformResult {
    public int code;
    public String message;
    public String appId;
    public String orderId;
    public String sign;
    public long timestamp;
    public JSONObject extraData;

    public abstract JSONObject toJson() throws JSONException;
}
