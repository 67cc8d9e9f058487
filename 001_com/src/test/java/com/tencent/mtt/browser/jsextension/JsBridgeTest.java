package com.tencent.mtt.browser.jsextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.taf.stub.WupStubServer;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.jsextension.bridge.JsImplements;
import com.tencent.mtt.browser.jsextension.facade.IJsapiManager;
import com.tencent.mtt.browser.jsextension.facade.JsEnvironment;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

/** A page's qb_bridge call (from a page opened by a link) reaches the JS API of its service and is answered. */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void pageCallIsAnsweredByReturnAndByCallback() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.qq.com/page")));
            WebView engine = page.getWebViewProxy().getSysWebView();
            // A page opened from a link has the browser's JS objects; its qb_bridge is its prompt route's bridge.
            for (String name : new String[]{"x5mtt", "mtt", "push", "qbbookshelf"}) {
                assertNotNull(name, shadowOf(engine).getJavascriptInterface(name));
            }
            assertTrue(shadowOf(engine).getJavascriptInterface("qb_bridge") instanceof JsApiBridge);
            assertSame(shadowOf(engine).getJavascriptInterface("qb_bridge"), page.getWebViewProxy().getJsApiBridge());

            // The page's prompt "mtt:[service,action,callbackId]" is answered by return...
            assertTrue(prompt(engine, "{}", "mtt:[\"app\",\"sysPushOnOff\",\"app1\"]").matches("on|off"));
            // ...and by a callback the bridge loads into the page.
            prompt(engine, "{\"url\":\"https://m.qq.com/a\"}", "mtt:[\"share\",\"hasFavored\",\"share2\"]");
            String script = null;
            for (int i = 0; i < 200 && (script == null || !script.startsWith("javascript:qb_bridge.callbackFromNative('share2'")); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                script = shadowOf(engine).getLastLoadedUrl();
            }
            assertTrue(script, script.startsWith("javascript:qb_bridge.callbackFromNative('share2'"));
            assertTrue(script.contains("hasFavored"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void desktopLinkPromptLeftWithBackIsAskedAgain() {
        Robolectric.buildActivity(QbActivityBase.class).setup();
        webView.loadUrl("https://m.qq.com/page");
        JsApiBridge pageBridge = (JsApiBridge) bridge;
        String link = "{\"url\":\"https://m.qq.com/game\",\"title\":\"Game\"}";
        pageBridge.nativeExec("app", "sendLinkToDesktop", "desk1", link);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first != null && first.isShowing());
        // the user leaves the prompt with the back key instead of a button; the next link asks again
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView.getSysWebView()).getLastLoadedUrl().contains("desk1"));
        webView.loadUrl("https://m.qq.com/page"); // the stand-in engine took the answer script as its url
        pageBridge.nativeExec("app", "sendLinkToDesktop", "desk2", link);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Hands the page's JS prompt to the engine's chrome client; returns the answer the page gets. */
    private static String prompt(WebView engine, String message, String defaultValue) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        assertTrue(shadowOf(engine).getWebChromeClient().onJsPrompt(engine, engine.getUrl(), message, defaultValue, result));
        return answer[0];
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

    /** A released bridge's theme API no longer hears downloads and installs, so it is let go. */
    @Test
    public void releasedPageLetsGoOfItsThemeApi() {
        WeakReference<Object> theme = new WeakReference<Object>(((JsApiBridge) bridge).getApi("qqmarket"));
        ((JsApiBridge) bridge).release();
        for (int i = 0; i < 20 && theme.get() != null; i++) {
            System.gc();
        }
        assertNull(theme.get());
    }

    @Test
    public void setDefaultBrowserOpensTheDefaultBrowserGuide() {
        new JsImplements(null).jsCallSetDefaultBrowser();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("function/setting", started.getStringExtra("WindowID"));
        assertEquals(13, started.getIntExtra("showSecondView", 0));
    }
}
