package com.tencent.mtt.base.account.facade;

import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

import org.json.JSONObject;

/** An account JS API of the open platform (sign-in, pay, recharge). */
public interface AccountJsApi {
    String execJsApi(String method, String cmdId, JSONObject args, String callbackId, JsApiWebCallback callback);

    /** Releases what the API holds (e.g. its user-switch listener) when its page goes. */
    default void destroy() {
    }
}
