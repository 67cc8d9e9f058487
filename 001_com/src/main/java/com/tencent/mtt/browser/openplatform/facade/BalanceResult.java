/*
 * Base result for a balance query: errorCode defaults to -1, and each subclass defines the JSON
 * form.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BalanceResult {
    public int errorCode = -1;
    public String errorMessage = null;
    public String requestId = null;

    public abstract JSONObject toJson() throws JSONException;
}
