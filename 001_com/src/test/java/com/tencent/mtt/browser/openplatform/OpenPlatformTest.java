package com.tencent.mtt.browser.openplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.mtt.ContextHolder;
import android.app.Activity;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.jsextension.facade.IJsapiManager;
import com.tencent.mtt.browser.openplatform.account.TokenRefresher;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.request.HttpsTask;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A game page asks the open platform through its JS API; wallet payments follow the billing answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpenPlatformTest {
    private Activity page;

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gamePageLearnsTheBrowserIsNotSignedIn() {
        IJsapiManager manager = QBContext.getInstance().getService(IJsapiManager.class);
        QBWebView webView = new QBWebView(page);
        Object bridge = manager.createBridge(manager.createEnvironment(webView, null), -1L);
        webView.loadUrl("https://game.example/play");
        manager.nativeExec(bridge, "live", "isQQBrowserLogined", "cb1", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView.getSysWebView()).getLastLoadedUrl();
        assertTrue(script, script.contains("cb1") && script.contains("unlogin"));
    }

    @Test
    public void walletPaymentIsUnpaidUnlessBillingSaysPaid() {
        final RechargeResult[] result = new RechargeResult[1];
        ValueCallback<RechargeResult> callback = new ValueCallback<RechargeResult>() {
            @Override
            public void onReceiveValue(RechargeResult value) {
                result[0] = value;
            }
        };
        new WalletPayer(page).pay("app", "openid", "sig", "offer", "60", "https://wallet.example/pay", callback, null);
        assertEquals(APMidasResponse.PAY_ERROR, result[0].code);

        APMidasPayAPI.answerNextPay(new APMidasResponse(APMidasResponse.PAY_SUCCESS, "paid"));
        new WalletPayer(page).pay("app", "openid", "sig", "offer", "60", "https://wallet.example/pay", callback, null);
        assertEquals(APMidasResponse.PAY_SUCCESS, result[0].code);
        assertEquals("app", result[0].appId);
    }

    @Test
    public void signedPaymentRequestsCarryTheirSignature() throws Exception {
        HttpsTask task = new HttpsTask();
        task.setBody(new JSONObject().put("orderId", "o1"));
        task.setSecret("key");
        String url = task.getUrl();
        assertNotNull(url);
        assertTrue(url, url.contains("/?reqsig="));
    }

    @Test
    public void tokenRefreshRetriedFromItsAnswerIsAnsweredToo() throws Exception {
        final JSONObject game = new JSONObject().put("qbopenid", "open-retry");
        final OpenPlatformResult[] retried = new OpenPlatformResult[1];
        final ValueCallback<OpenPlatformResult> retry = new ValueCallback<OpenPlatformResult>() {
            @Override
            public void onReceiveValue(OpenPlatformResult value) {
                retried[0] = value;
            }
        };
        TokenRefresher.getInstance().refreshToken(game, new ValueCallback<OpenPlatformResult>() {
            @Override
            public void onReceiveValue(OpenPlatformResult value) {
                TokenRefresher.getInstance().refreshToken(game, retry, 0);
            }
        }, 0);
        for (int i = 0; i < 250 && retried[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(retried[0]);
    }
}
