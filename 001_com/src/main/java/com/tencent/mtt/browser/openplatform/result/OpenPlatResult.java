package com.tencent.mtt.browser.openplatform.result;

import com.tencent.mtt.browser.openplatform.facade.UserInfoResult;
import com.tencent.mtt.browser.openplatform.facade.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user's profile as a game may read it, or why it can't. */
public class OpenPlatResult extends UserInfoResult {
    public OpenPlatResult(int code, String message, UserProfile profile) {
        this.code = code;
        this.message = message;
        this.profile = profile;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("msg", message);
        if (profile != null) {
            profile.fillJson(obj);
        }
        return obj;
    }
}
