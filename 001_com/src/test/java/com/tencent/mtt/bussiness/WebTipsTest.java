package com.tencent.mtt.bussiness;

import MTT.ClickEvent;
import MTT.HtmlPushEvent;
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
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.ui.WebPushTipsView;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.settings.BaseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: a pushed web tip (an HTML overlay, click type 17) waits while another site is shown; when
 * a link in the shown page opens a page of its site, the tip pops up over it and is done.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTipsTest {
    @Test
    public void tipPopsUpWhenALinkOpensItsSite() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://other.example.org/a")));
            // The browser's window takes focus, as the framework hands it.
            ActivityHandler.getInstance().getCurrentActivity().onWindowFocusChanged(true);
            WebView engine = page.getWebViewProxy().getSysWebView();
            // From here on the engine reports each load's progress, as on a device.
            shadowOf(engine).performSuccessfulPageLoadClientCallbacks();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)); // start-up toasts go
            // The first boot's quiet time for tips is over.
            BaseSettings.getInstance().setLong("key_boot_firstboot_time", System.currentTimeMillis() - 60000);

            HtmlPushEvent html = new HtmlPushEvent();
            html.type = 2;
            html.content = "<html><head><meta name=\"viewport\" content=\"width=300,height=200\"></head><body>Breaking</body></html>";
            TipsMsg tips = new TipsMsg();
            tips.tipsId = 503;
            tips.tipsType = 6;
            tips.expireSeconds = 3600;
            tips.validSeconds = 10;
            tips.url = "http://news.example.com/a";
            tips.matchUrl = "http://news.example.com/";
            tips.matchType = 1;
            tips.clickEvent = new ClickEvent();
            tips.clickEvent.opType = 17;
            tips.clickEvent.eventData = JceUtil.jce2Bytes(html);
            RawPushData raw = new RawPushData();
            raw.appId = 7;
            raw.msgId = 503;
            raw.type = 1;
            raw.receiveTime = System.currentTimeMillis();
            raw.data = PushMessageConverter.toBytes(tips);
            // As the push service hands on a web tip it received.
            OperationResHub.getInstance().handlePush(3, raw);
            for (int i = 0; i < 200 && OperationResHub.getInstance().getTask(3, "503") == null; i++) {
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("kept while another site is shown", OperationResHub.getInstance().getTask(3, "503") != null);

            // A link in the shown page opens the tip's site; it loads in that page.
            assertTrue(shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "http://news.example.com/story"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("taken for showing", OperationResHub.getInstance().getTask(3, "503") == null);

            // The tip's own page loads; then it shows over the page.
            View tip = (View) field(WebPushTipsView.class, "sCurrentTips").get(null);
            assertNotNull(tip);
            WebView tipEngine = ((WebViewProxy) field(WebPushTipsView.class, "webView").get(tip)).getSysWebView();
            shadowOf(tipEngine).getWebViewClient().onPageFinished(tipEngine, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tip.isShown());
        } finally {
            server.stop();
        }
    }

    static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
