package com.tencent.mtt.base.account.facade;

import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

import org.json.JSONObject;

/** The user-centre JS API of the account module. */
public interface UserCenterApi {
    String getActionMethod(String action);

    String exec(String action, String callbackId, JSONObject args, String url, JsApiWebCallback callback);
}
