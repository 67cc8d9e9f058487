/*
 * Base login-status result holding a code and a message; each subclass decides how it is
 * serialized to JSON.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginStatusResult {
    public int code;
    public String message;

    public abstract JSONObject toJson() throws JSONException;
}
