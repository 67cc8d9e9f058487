/*
 * Holds a user's profile fields and copies only the ones that are set into a JSON object the
 * caller supplies.
 */
package com.tencent.mtt.browser.openplatform.facade;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public String nickName;
    public String avatarUrl;
    public String sex;
    public String city;
    public String language;

    /**
     * -1 means unknown; fillJson writes isVip only for values of 0 and up, so the default never
     * appears.
     */
    public int vipFlag = -1;
    public String province;
    public String country;

    /**
     * Writes into the given object rather than building a new one, so a set field replaces any
     * existing key of the same name, while a null or empty field leaves that key untouched.
     */
    public void fillJson(JSONObject camelJson) throws JSONException {
        if (!TextUtils.isEmpty(nickName)) {
            camelJson.put("nickName", nickName);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            camelJson.put("avatarUrl", avatarUrl);
        }
        if (!TextUtils.isEmpty(sex)) {
            camelJson.put("sex", sex);
        }
        if (!TextUtils.isEmpty(city)) {
            camelJson.put("city", city);
        }
        if (!TextUtils.isEmpty(language)) {
            camelJson.put("language", language);
        }

        if (vipFlag >= 0) {
            camelJson.put("isVip", vipFlag);
        }
        if (!TextUtils.isEmpty(province)) {
            camelJson.put("province", province);
        }
        if (!TextUtils.isEmpty(country)) {
            camelJson.put("country", country);
        }
    }
}
