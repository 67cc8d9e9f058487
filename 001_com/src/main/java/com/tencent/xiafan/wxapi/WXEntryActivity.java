package com.tencent.xiafan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mtt.wxcallback.WxRespCallback;

import java.util.HashMap;

/**
 * Where WeChat returns to the app after a request: the response goes to the callback kept under
 * the request's transaction, and the activity closes.
 */
public class WXEntryActivity extends Activity {
    public static final HashMap<String, WxRespCallback> sTransaction = new HashMap<String, WxRespCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onResp(BaseResp resp) {
        WxRespCallback callback;
        synchronized (sTransaction) {
            callback = sTransaction.remove(resp.transaction);
        }
        if (callback != null) {
            callback.callback(resp);
        }
        finish();
    }
}
