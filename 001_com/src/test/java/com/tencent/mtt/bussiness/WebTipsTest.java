package com.tencent.mtt.bussiness;

import MTT.ClickEvent;
import MTT.HtmlPushEvent;
import MTT.PushData;
import MTT.TipsMsg;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.taf.JceUtil;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.service.PushRemoteServiceTest;
import com.tencent.mtt.browser.push.stub.PushStubServer;
import com.tencent.mtt.browser.push.ui.PushTipInfo;
import com.tencent.mtt.browser.push.ui.TipsPushData;
import com.tencent.mtt.browser.push.ui.WebPushTipsView;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.settings.BaseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web tips (HTML overlays, click type 17) pushed for several sites wait while another site
 * is shown; when a link in the shown page opens one of their sites, that site's tip pops up over it
 * and is done, the others wait on.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTipsTest {
    @Test
    public void tipPopsUpWhenALinkOpensItsSite() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        PushStubServer push = new PushStubServer().start(0);
        try {
            push.push(tip(503, "news"));
            push.push(tip(504, "sport"));
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://other.example.org/a")));
            // The browser's window takes focus, as the framework hands it.
            ActivityHandler.getInstance().getCurrentActivity().onWindowFocusChanged(true);
            WebView engine = page.getWebViewProxy().getSysWebView();
            // From here on the engine reports each load's progress, as on a device.
            shadowOf(engine).performSuccessfulPageLoadClientCallbacks();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)); // start-up toasts go
            // The first boot's quiet time for tips is over.
            BaseSettings.getInstance().setLong("key_boot_firstboot_time", System.currentTimeMillis() - 60000);

            // The browser's push service takes both tips from the server.
            PushRemoteServiceTest.bindPushService();
            for (int i = 0; i < 200 && OperationResHub.getInstance().getTask(3, "504") == null; i++) {
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("kept while another site is shown", OperationResHub.getInstance().getTask(3, "503") != null
                    && OperationResHub.getInstance().getTask(3, "504") != null);

            // A link in the shown page opens the second tip's site; it loads in that page.
            assertTrue(shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "http://sport.example.com/story"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("taken for showing", OperationResHub.getInstance().getTask(3, "504") == null);
            assertTrue("the other site's tip waits", OperationResHub.getInstance().getTask(3, "503") != null);

            // The tip's own page loads; then it shows over the page.
            View tip = (View) field(WebPushTipsView.class, "sCurrentTips").get(null);
            assertNotNull(tip);
            WebView tipEngine = ((WebViewProxy) field(WebPushTipsView.class, "webView").get(tip)).getSysWebView();
            assertEquals(504, ((PushTipInfo) field(WebPushTipsView.class, "tipsData").get(tip)).msgId);
            assertTrue(shadowOf(tipEngine).getLastLoadDataWithBaseURL().data.contains("sport"));
            shadowOf(tipEngine).getWebViewClient().onPageFinished(tipEngine, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tip.isShown());
        } finally {
            push.stop();
            server.stop();
        }
    }

    @Test
    public void aNewerTipForASiteTakesThePlaceOfTheOlderOne() {
        // The push handler stores each tip for its site, then hands it to the hub.
        TipsPushData older = siteTip(601, "weather");
        WebTipsListenerStore.getInstance().putListener(older.tipsMsg.url, older);
        OperationResHub.getInstance().putTipsData(older.title, older);
        TipsPushData newer = siteTip(602, "weather");
        WebTipsListenerStore.getInstance().putListener(newer.tipsMsg.url, newer);
        OperationResHub.getInstance().putTipsData(newer.title, newer);

        assertSame(newer, WebTipsListenerStore.getInstance().getListener(newer.tipsMsg.url));
        assertEquals(java.util.Collections.singletonList(newer), OperationResHub.getInstance().getTipsData(newer.title));
    }

    private static TipsPushData siteTip(int id, String name) {
        TipsMsg tips = new TipsMsg();
        tips.tipsId = id;
        tips.url = "http://" + name + ".example.com/a";
        return new TipsPushData(null, tips, name + ".example.com", String.valueOf(id));
    }

    /** A web tip for the site NAME.example.com, as the push server sends it. */
    static PushData tip(int id, String name) {
        HtmlPushEvent html = new HtmlPushEvent();
        html.type = 1;
        html.content = "<html><head><meta name=\"viewport\" content=\"width=300,height=200\"></head><body>" + name + "</body></html>";
        TipsMsg tips = new TipsMsg();
        tips.tipsId = id;
        tips.tipsType = 6;
        tips.expireSeconds = 3600;
        tips.validSeconds = 10;
        tips.url = "http://" + name + ".example.com/a";
        tips.matchUrl = "http://" + name + ".example.com/";
        tips.matchType = 1;
        tips.clickEvent = new ClickEvent();
        tips.clickEvent.opType = 17;
        tips.clickEvent.eventData = JceUtil.jce2Bytes(html);
        PushData data = new PushData();
        data.appId = 7;
        data.msgId = id;
        data.pushType = 1;
        data.data = PushMessageConverter.toBytes(tips);
        return data;
    }

    static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
