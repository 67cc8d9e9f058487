package com.tencent.xiafan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.wxcallback.WxRespCallback;

import java.util.HashMap;

/**
 * Where WeChat returns to the app after a request: the answer goes to the account service (a
 * sign-in answer), and to the callback kept under the request's transaction (a page's request);
 * then the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final HashMap<String, WxRespCallback> sTransaction = new HashMap<String, WxRespCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        QBContext.getInstance().getService(IAccountService.class).handleIntent(intent);
        WXAPIFactory.createWXAPI(this, AccountConst.WX_APPID, true).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // The app asks WeChat; WeChat's own requests are not served.
    }

    @Override
    public void onResp(BaseResp resp) {
        WxRespCallback callback;
        synchronized (sTransaction) {
            callback = sTransaction.remove(resp.transaction);
        }
        if (callback != null) {
            callback.callback(resp);
        }
    }
}
