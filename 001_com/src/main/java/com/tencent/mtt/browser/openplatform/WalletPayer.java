package com.tencent.mtt.browser.openplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.model.RechargeResponse;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;

/**
 * Buys wallet coins through the billing SDK with a signed order (openId and sig from the
 * payment server) and reports the billing answer as a RechargeResult for appId.
 */
public class WalletPayer {
    private final Context context;

    public WalletPayer(Context context) {
        this.context = context;
    }

    public void pay(final String appId, String openId, String sig, String offerId, final String price, String url,
                    final ValueCallback<RechargeResult> callback, Bundle extras) {
        Activity activity = context instanceof Activity ? (Activity) context : ActivityHandler.getInstance().getRecordActivity();
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        request.offerId = offerId;
        request.openId = openId;
        request.openKey = sig;
        request.sessionId = "hy_gameid";
        request.sessionType = "st_dummy";
        request.zoneId = "1";
        request.pf = "wallet";
        request.pfKey = "pfKey";
        request.goodsTokenUrl = url;
        request.saveValue = price;
        request.isCanChange = false;
        APMidasPayAPI.init(activity, request);
        APMidasPayAPI.setEnv(OpenPlatUtils.getSandboxFlag() == 1 ? "test" : "release");
        APMidasPayAPI.launchPay(activity, request, new IAPMidasPayCallBack() {
            @Override
            public void MidasPayCallBack(APMidasResponse response) {
                RechargeResponse result = response == null
                        ? new RechargeResponse(-1, "midas response null", "-1")
                        : new RechargeResponse(response.resultCode, response.resultMsg, response.resultCode == 0 ? price : "-1");
                result.appId = appId;
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            }

            @Override
            public void MidasPayNeedLogin() {
                RechargeResponse result = new RechargeResponse(45, "need login", "-1");
                result.appId = appId;
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            }
        });
    }
}
