package com.tencent.mtt.browser.openplatform.pay;

import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of the recharge panel: the wallet's code and the app it paid for. */
public class PayResultImpl extends RechargeDialogResult {
    public String appId;

    public PayResultImpl(int code, String appId) {
        this.code = code;
        this.appId = appId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("appid", appId);
        return obj;
    }
}
