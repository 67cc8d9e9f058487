/*
 * Declares a pay client that takes a JSON order, a result callback and a pay type, and reports
 * payment start and finish to registered listeners.
 */
package com.tencent.mtt.browser.openplatform.pay;

import android.webkit.ValueCallback;

import com.tencent.mtt.browser.openplatform.facade.PayResult;

import org.json.JSONObject;

public interface PayClient {
    public void addListener(PayListener listener);
    public void pay(JSONObject data, ValueCallback<PayResult> callback, int payType);
    public interface PayListener {
        public void onPayStart(PayClient client);
        public void onPayFinish(PayClient client);
    }
}
