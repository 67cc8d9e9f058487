/*
 * Base recharge result holding a code (default -1), an app id and a token; subclasses serialize
 * it.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RechargeResult {
    public int code = -1;
    public String appId = null;
    public String token = null;

    public abstract JSONObject toJson() throws JSONException;
}
