package com.tencent.mtt.browser.account.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AuthListener;
import com.tencent.mtt.base.account.facade.AuthManager;
import com.tencent.mtt.base.wup.facade.PreferenceKeys;
import com.tencent.mtt.browser.account.user.UserDataManager;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Accounts authorised for third-party apps, by app id (auth type). An app without a signed-in
 * authorisation gets the signed-in browser account; with none, the auth window (function/auth)
 * signs a user in for it. Which hosts may ask for which app id comes from the server's
 * ACCOUNT_BIND_CONFIG preference ({"auth":{host:appid}, "cp":{host:appid}, "gamecenter":[host]});
 * without it no host may.
 */
public class AuthManagerImpl implements AuthManager {
    public static final String KEY_AUTH_ID = "auth_id";
    public static final String KEY_AUTH_TAG = "auth_tag";
    public static final String KEY_AUTH_FLAG = "auth_flag";

    private static final AuthManagerImpl sInstance = new AuthManagerImpl();

    private final SparseArray<ArrayList<AuthListener>> listeners = new SparseArray<ArrayList<AuthListener>>();
    private final SparseArray<ArrayList<AuthListener>> pending = new SparseArray<ArrayList<AuthListener>>();

    public static AuthManagerImpl getInstance() {
        return sInstance;
    }

    @Override
    public void saveAuthInfo(int type, AccountInfo info) {
        UserManager.getInstance().getAccountStore().saveUserInfo(type, info);
        for (AuthListener listener : take(type, true)) {
            listener.onAuthSucc(info);
        }
    }

    /** The auth window ended without an account for type. */
    public void notifyAuthFail(int type, int code) {
        for (AuthListener listener : take(type, false)) {
            listener.onAuthFail(code);
        }
    }

    private ArrayList<AuthListener> take(int type, boolean withRegistered) {
        ArrayList<AuthListener> list = new ArrayList<AuthListener>();
        synchronized (listeners) {
            if (withRegistered && listeners.get(type) != null) {
                list.addAll(listeners.get(type));
            }
            if (pending.get(type) != null) {
                list.addAll(pending.get(type));
                pending.remove(type);
            }
        }
        return list;
    }

    @Override
    public void startAuth(int id, String tag, AuthListener listener, int flag) {
        AccountInfo auth = getAuthUserInfo(id);
        if (auth != null && auth.isLogined()) {
            listener.onAuthSucc(auth);
            return;
        }
        AccountInfo current = UserManager.getInstance().getCurrentAccountInfo();
        if (current != null && current.isLogined()) {
            saveAuthInfo(id, current);
            listener.onAuthSucc(current);
            return;
        }
        openAuthWindow(id, tag, listener, flag);
    }

    private void openAuthWindow(int id, String tag, AuthListener listener, int flag) {
        synchronized (listeners) {
            ArrayList<AuthListener> list = pending.get(id);
            if (list == null) {
                list = new ArrayList<AuthListener>();
                pending.put(id, list);
            }
            list.add(listener);
        }
        Bundle extras = new Bundle();
        extras.putInt(KEY_AUTH_ID, id);
        extras.putString(KEY_AUTH_TAG, tag);
        extras.putInt(KEY_AUTH_FLAG, flag);
        new WindowRequest("function/auth").setExtras(extras).setNewWindow(true).open();
    }

    @Override
    public AccountInfo getAuthUserInfo(int id) {
        return UserDataManager.getUserInfoByAppId(id);
    }

    @Override
    public AccountInfo getAuthUserInfoByUin(String uin, int id) {
        return UserManager.getInstance().getAccountStore().getUserInfoByUin(uin, id);
    }

    @Override
    public int getAuthAppid(String tag) {
        return lookup("auth", tag);
    }

    @Override
    public int getCpAuthAppid(String tag) {
        return lookup("cp", tag);
    }

    @Override
    public boolean isGameCenterDomain(String tag) {
        JSONArray hosts = bindConfig().optJSONArray("gamecenter");
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(hosts.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static int lookup(String table, String host) {
        JSONObject map = bindConfig().optJSONObject(table);
        return map == null || TextUtils.isEmpty(host) ? -1 : map.optInt(host.toLowerCase(), -1);
    }

    private static JSONObject bindConfig() {
        String config = PublicSettingManager2.getInstance().getPreferenceDownValue(PreferenceKeys.ACCOUNT_BIND_CONFIG);
        try {
            return TextUtils.isEmpty(config) ? new JSONObject() : new JSONObject(config);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void logout(int id) {
        AccountInfo info = getAuthUserInfo(id);
        if (info != null && info.isLogined()) {
            UserManager.getInstance().getAccountStore().saveUserInfo(id, new AccountInfo());
        }
    }

    @Override
    public void changeAuthInfo(int type, String tag, AuthListener listener) {
        openAuthWindow(type, tag, listener, 0);
    }

    @Override
    public void addAuthListener(int type, AuthListener listener) {
        synchronized (listeners) {
            ArrayList<AuthListener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<AuthListener>();
                listeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    @Override
    public void removeAuthListener(int type, AuthListener listener) {
        synchronized (listeners) {
            ArrayList<AuthListener> list = listeners.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }
}
