package com.tencent.mtt.browser.account.jsapi;

import com.tencent.mtt.base.account.facade.UserCenterApi;
import com.tencent.mtt.browser.account.usercenter.UserCenterController;
import com.tencent.mtt.browser.account.usercenter.MTT.UserCenterInfoRsp;
import com.tencent.mtt.browser.account.usercenter.realname.RealNameManager;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-centre JS API: the real-name page reports its outcome ("realNameResult") and a page
 * reads the stored user-centre profile ("getUserCenterInfo"). Every action is checked against the
 * page's domain under the name "usercenter.<action>".
 */
public class UsercenterJsApiImpl implements UserCenterApi {
    @Override
    public String getActionMethod(String action) {
        return "usercenter." + action;
    }

    @Override
    public String exec(String action, String callbackId, JSONObject args, String url, JsApiWebCallback callback) {
        if ("realNameResult".equals(action)) {
            int code = args == null ? -1 : args.optInt("result", -1);
            RealNameManager.getInstance().notifyListeners(code, args == null ? "" : args.optString("msg", ""));
            return String.valueOf(code);
        }
        if ("getUserCenterInfo".equals(action)) {
            UserCenterInfoRsp rsp = UserCenterController.loadUserCenterInfo();
            JSONObject json = new JSONObject();
            try {
                json.put("result", rsp == null ? -1 : rsp.ret);
                if (rsp != null) {
                    json.put("regionName", rsp.regionName);
                    json.put("subRegionName", rsp.subRegionName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.sendSuccJsCallback(callbackId, json);
            }
            return json.toString();
        }
        return null;
    }
}
