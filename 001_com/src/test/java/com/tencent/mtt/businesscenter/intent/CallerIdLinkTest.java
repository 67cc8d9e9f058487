package com.tencent.mtt.businesscenter.intent;

import android.content.Intent;
import android.net.Uri;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A link another app hands on with its id (KEY_PID) opens while pages without one are open. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdLinkTest {
    @Test
    public void aLinkWithTheCallersIdOpensBesideOtherPages() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a")),
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/b")).putExtra("KEY_PID", "50079"));
            assertEquals("http://example.com/b", shadowOf(page.getWebViewProxy().getSysWebView()).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
