/*
 * Base user-info result that pairs a UserProfile with a code and a message; subclasses define
 * toJson.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserInfoResult {
    public UserProfile profile;

    public int code;

    public String message;

    public abstract JSONObject toJson() throws JSONException;
}
