/*
 * Base pay result whose code starts at -1 and whose order id, signature and extra data stay null
 * until a subclass fills them.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayResult {
    public int code = -1;
    public String message = null;
    public String orderId = null;
    public String sign = null;
    public JSONObject extraData = null;

    public abstract JSONObject toJson() throws JSONException;
}
