package com.tencent.mtt.businesscenter.page;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The links a shown page follows go through its business proxy; its long-press menu's items do what their labels say. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linksLoadInThePageOtherSchemesAreHandedOffAndBackLeavesIt() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a")));
            WebView engine = page.getWebViewProxy().getSysWebView();
            // From here on the engine reports each load's progress, as on a device.
            shadowOf(engine).performSuccessfulPageLoadClientCallbacks();
            WebViewClient client = shadowOf(engine).getWebViewClient();
            assertTrue(client.shouldOverrideUrlLoading(engine, "http://example.com/b"));
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(page, BrowserWindowManager.getInstance().getCurrentWebView());
            assertEquals("http://example.com/b", shadowOf(engine).getLastLoadedUrl());
            // The engine leaves a link to another app to the app, which hands it off.
            assertTrue(client.shouldOverrideUrlLoading(engine, "tel:10086"));

            // A long press on a link, a number or a mail address shows the page menu, whose items do what their labels say
            // and whose text reads on the panel drawn under it (4.5:1 or more).
            int windows = BrowserWindowManager.getInstance().getWindowSize();
            tap(engine, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/c", 500, "Open in background");
            assertEquals(windows + 1, BrowserWindowManager.getInstance().getWindowSize());
            assertSame(page, BrowserWindowManager.getInstance().getCurrentWebView());
            tap(engine, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/c", 503, "Copy link");
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("http://example.com/c", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("tel:10086", tap(engine, WebView.HitTestResult.PHONE_TYPE, "10086", 900, "Call").getDataString());
            assertEquals("smsto:10086", tap(engine, WebView.HitTestResult.PHONE_TYPE, "10086", 901, "Send SMS").getDataString());
            assertEquals("10086", tap(engine, WebView.HitTestResult.PHONE_TYPE, "10086", 902, "Add to contacts").getStringExtra("phone"));
            tap(engine, WebView.HitTestResult.PHONE_TYPE, "10086", 903, "Copy");
            assertEquals("10086", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("mailto:a@example.com", tap(engine, WebView.HitTestResult.EMAIL_TYPE, "a@example.com", 1000, "Send mail").getDataString());
            assertEquals("a@example.com", tap(engine, WebView.HitTestResult.EMAIL_TYPE, "a@example.com", 1001, "Add to contacts").getStringExtra("email"));
            tap(engine, WebView.HitTestResult.EMAIL_TYPE, "a@example.com", 1002, "Copy");
            assertEquals("a@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // With no history in the engine, back leaves the page for the one before it in the window.
            BrowserWindowManager.getInstance().getCurrentPage().back(false);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(page, BrowserWindowManager.getInstance().getCurrentWebView());

            // The menu's new-page item opens the link in a new page of the window.
            tap(engine, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/c", 501, "Open in new page");
            assertEquals("http://example.com/c", BrowserWindowManager.getInstance().getCurrentWebView().getUrl());
        } finally {
            server.stop();
        }
    }

    /** Long-presses the page where the engine finds the given hit, taps the menu's item after checking its label and its contrast, and answers the activity the tap started. */
    private static Intent tap(WebView engine, int type, String extra, int item, String label) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // The framework hands a long press to the view's long-click listener.
        assertTrue(shadowOf(engine).getOnLongClickListener().onLongClick(engine));
        PopupDialog menu = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        QBCheckBox box = (QBCheckBox) menu.findItem(item);
        assertTrue("the item shows its label", box.textView.isShown());
        assertEquals(label, box.textView.getText().toString());
        View decor = menu.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap shown = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shown));
        int[] at = new int[2];
        box.textView.getLocationInWindow(at);
        float a = Color.luminance(box.textView.getCurrentTextColor());
        float b = Color.luminance(shown.getPixel(at[0] + 1, at[1] + 1));
        assertTrue("the label reads on its panel", (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
