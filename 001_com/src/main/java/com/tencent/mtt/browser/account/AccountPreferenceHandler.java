package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.wup.facade.PreferenceKeys;
import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * Keeps the account preferences the server sends (ACCOUNT_*_CONFIG) for the account module to
 * read later, e.g. ACCOUNT_BIND_CONFIG, the hosts allowed to ask for authorisations.
 */
public class AccountPreferenceHandler {
    public static void onReceivePreference(String key, String value) {
        if (PreferenceKeys.ACCOUNT_CONFIG.equals(key) || PreferenceKeys.ACCOUNT_LOGIN_CONFIG.equals(key)
                || PreferenceKeys.ACCOUNT_TOKEN_CONFIG.equals(key) || PreferenceKeys.ACCOUNT_BIND_CONFIG.equals(key)
                || PreferenceKeys.ACCOUNT_EXTRA_CONFIG.equals(key)) {
            PublicSettingManager2.getInstance().setPreferenceDownValue(key, value);
        }
    }
}
