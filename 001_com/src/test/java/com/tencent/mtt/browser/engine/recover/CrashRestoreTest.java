package com.tencent.mtt.browser.engine.recover;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The window's page is saved as it shows, and the start after a crash reopens it. */
@RunWith(RobolectricTestRunner.class)
public class CrashRestoreTest {
    @Test
    public void theShownPageIsSavedAndTheNextStartReopensIt() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
            IFrameworkDelegate frame = QBContext.getInstance().getService(IFrameworkDelegate.class);
            frame.doLoad(new WindowRequest("http://example.com/kept"));
            shadowOf(Looper.getMainLooper()).idle();
            TempLayerWebPage page = (TempLayerWebPage) BrowserWindowManager.getInstance().getCurrentWebView();
            WebView engine = page.getWebViewProxy().getSysWebView();
            // The engine records the visit and reports the page's title: the window is saved.
            File saved = new File(RecoverManager.ABNORMAL_DIR, String.valueOf(BrowserWindowManager.getInstance().getCurrentPage().getBussinessProxy().getWindowId()));
            saved.delete();
            shadowOf(engine).pushEntryToHistory("http://example.com/kept");
            shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, "Kept");
            for (int i = 0; i < 50 && saved.length() == 0; i++) {
                Thread.sleep(100);
            }
            Thread.sleep(200);

            // The process dies without a clean exit; the next start finds the saved window.
            RecoverManager next = new RecoverManager();
            next.init(new Intent(Intent.ACTION_MAIN), false);
            assertTrue(next.needRecover());
            next.doRecover((byte) 1);
            shadowOf(Looper.getMainLooper()).idle();
            WebPage reopened = BrowserWindowManager.getInstance().getCurrentWebView();
            assertNotSame(page, reopened);
            assertEquals("http://example.com/kept", reopened.getUrl());
        } finally {
            server.stop();
        }
    }
}
