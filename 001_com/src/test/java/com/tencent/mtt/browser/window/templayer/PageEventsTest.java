package com.tencent.mtt.browser.window.templayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine hands a shown page's JS alert, full-screen video and download to the browser. */
@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {
    @Test
    public void alertFullScreenVideoAndDownloadReachTheBrowser() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a")));
            WebView engine = page.getWebViewProxy().getSysWebView();
            WebChromeClient chrome = shadowOf(engine).getWebChromeClient();

            // alert() shows a dialog; closing it answers the page.
            final boolean[] answered = new boolean[1];
            assertTrue(chrome.onJsAlert(engine, "http://example.com/a", "hello", new JsResult(new JsResult.ResultReceiver() {
                @Override
                public void onJsResultComplete(JsResult result) {
                    answered[0] = true;
                }
            })));
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            alert.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(answered[0]);

            // A full-screen video covers the activity until the page leaves full screen.
            Activity activity = ActivityHandler.getInstance().getCurrentActivity();
            View video = new View(RuntimeEnvironment.getApplication());
            final boolean[] hidden = new boolean[1];
            chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    hidden[0] = true;
                }
            });
            assertSame(activity.getWindow().getDecorView(), video.getRootView());
            assertTrue(page.isCustomViewDisplaying());
            chrome.onHideCustomView();
            assertFalse(video.isAttachedToWindow());
            assertTrue(hidden[0]);

            // A link to an .apk asks where to download it.
            shadowOf(engine).getDownloadListener().onDownloadStart("http://example.com/app.apk", "ua", null,
                    "application/vnd.android.package-archive", 1234L);
            for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == alert; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            Dialog chooser = ShadowDialog.getLatestDialog();
            assertNotSame(alert, chooser);
            assertTrue(shows(chooser.getWindow().getDecorView(), "app.apk"));
        } finally {
            server.stop();
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
