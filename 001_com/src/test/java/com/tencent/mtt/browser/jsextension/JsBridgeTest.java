package com.tencent.mtt.browser.jsextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.jsextension.facade.IJsapiManager;
import com.tencent.mtt.browser.jsextension.facade.JsEnvironment;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1: a page's qb_bridge call reaches the JS API of its service and is answered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsBridgeTest {
    private QBWebView webView;
    private IJsapiManager manager;
    private Object bridge;

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        manager = QBContext.getInstance().getService(IJsapiManager.class);
        webView = new QBWebView(RuntimeEnvironment.getApplication());
        JsEnvironment environment = manager.createEnvironment(webView, null);
        bridge = manager.createBridge(environment, -1L);
    }

    private String lastLoadedUrl() {
        return shadowOf(webView.getSysWebView()).getLastLoadedUrl();
    }

    private String awaitScript(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = lastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(20);
        }
        return lastLoadedUrl();
    }

    @Test
    public void pageCallIsAnsweredByReturnAndByCallback() throws Exception {
        assertTrue(manager instanceof JsapiManager);
        assertTrue(bridge instanceof JsApiBridge);
        webView.loadUrl("https://m.qq.com/page");
        String state = ((JsApiBridge) bridge).nativeExec("app", "sysPushOnOff", "app1", "{}");
        assertTrue("on".equals(state) || "off".equals(state));

        // The prompt route "mtt:[share,hasFavored,share2]" runs on the same bridge.
        manager.nativeExec(bridge, "share", "hasFavored", "share2", "{\"url\":\"https://m.qq.com/a\"}");
        String script = awaitScript("javascript:qb_bridge.callbackFromNative('share2'");
        assertTrue(script, script.startsWith("javascript:qb_bridge.callbackFromNative('share2'"));
        assertTrue(script.contains("hasFavored"));
    }

    @Test
    public void otherSitesUnknownServicesAndBadArgumentsGetNoAnswer() {
        webView.loadUrl("https://evil.example/page");
        JsApiBridge pageBridge = (JsApiBridge) bridge;
        assertNull(pageBridge.nativeExec("app", "sysPushOnOff", "app1", "{}"));
        webView.loadUrl("https://m.qq.com/page");
        assertNull(pageBridge.nativeExec("nosuch", "run", "x1", "{}"));
        assertNull(pageBridge.nativeExec("app", "nosuch", "app2", "{}"));
        assertNull(pageBridge.nativeExec("app", "sysPushOnOff", "app3", "{not json"));
        assertEquals("https://m.qq.com/page", webView.getUrl());
    }
}
