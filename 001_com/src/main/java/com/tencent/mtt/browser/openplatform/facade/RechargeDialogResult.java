/*
 * Base result of the recharge panel; code defaults to -1, and subclasses produce the JSON reply.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RechargeDialogResult {
    public int code = -1;
    public String message = null;

    public abstract JSONObject toJson() throws JSONException;
}
