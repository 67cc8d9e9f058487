package com.tencent.mtt.external.read;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.external.read.facade.IReadService;
import com.tencent.mtt.multiproc.QBSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reading pages' local cache: "setCache" {key, value} keeps a value, "getCache" {key} gives it
 * back as {key, value}; the clear-data setting empties it. Answers go to the page's callback
 * through its JS helper; a call it cannot serve gets the fail callback.
 */
public class ReadService implements IReadService {
    static final String PREFS = "read_cache";

    private static ReadService sInstance;

    public static synchronized ReadService getInstance() {
        if (sInstance == null) {
            sInstance = new ReadService();
        }
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(), PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void handleJsApi(Object host, String method, String callback, String argsJson) {
        JSONObject result = null;
        try {
            JSONObject args = new JSONObject(argsJson);
            String key = args.getString("key");
            if ("setCache".equals(method)) {
                prefs().edit().putString(key, args.getString("value")).apply();
                result = new JSONObject().put("key", key);
            } else if ("getCache".equals(method) && prefs().contains(key)) {
                result = new JSONObject().put("key", key).put("value", prefs().getString(key, ""));
            }
        } catch (JSONException e) {
            result = null;
        }
        if (host instanceof JsHelper) {
            if (result != null) {
                ((JsHelper) host).sendSuccJsCallback(callback, result);
            } else {
                ((JsHelper) host).sendFailJsCallback(callback, new JSONObject());
            }
        }
    }

    @Override
    public void clearCache() {
        prefs().edit().clear().apply();
    }
}
