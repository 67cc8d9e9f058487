package com.tencent.mtt.browser.openplatform;

import android.text.TextUtils;

import com.tencent.mtt.base.wup.facade.PreferenceKeys;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.json.JSONObject;

/**
 * Applies the open-platform part of the server's ACCOUNT_EXTRA_CONFIG preference (a JSON object):
 * the pay amount from which a confirmation is asked ("pay_confirm_num"), the game JS API switch
 * ("jsapi_enable") and the wallet offer id ("offer_id").
 */
public class OpenPlatformPreference {
    public static void onReceivePreference(String key, String value) {
        if (!PreferenceKeys.ACCOUNT_EXTRA_CONFIG.equals(key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(value);
            PublicSettingManager2 settings = PublicSettingManager2.getInstance();
            if (config.has("pay_confirm_num")) {
                settings.setPreferenceDownLong("key_openplatform_pay_confirm_num", config.getLong("pay_confirm_num"));
            }
            if (config.has("jsapi_enable")) {
                settings.setPreferenceDownBoolean("key_openplatform_jsapi_enalbe_711", config.getBoolean("jsapi_enable"));
            }
            if (config.has("offer_id")) {
                settings.setString("key_openplatform_offer_id", config.getString("offer_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
