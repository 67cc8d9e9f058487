package com.tencent.mtt.browser.openplatform.result;

import com.tencent.mtt.browser.openplatform.facade.LoginState;

import org.json.JSONException;
import org.json.JSONObject;

/** Signed in (code 0) or not (-1). */
public class LoginStatusResult extends LoginState {
    public LoginStatusResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("msg", message);
        return obj;
    }
}
