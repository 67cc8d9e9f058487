package com.tencent.mtt.browser.window;

import android.content.Intent;
import android.net.Uri;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** On a tablet the browser window holds twelve pages at most. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w600dp-h960dp-mdpi")
public class PageLimitTest {
    @Test
    public void aPageOverTheLimitIsNeitherShownNorReportedAdded() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a")));
            BrowserWindowManager wm = BrowserWindowManager.getInstance();
            while (wm.getPageFrames().size() < 12) {
                wm.createDefaultPage();
            }
            PageFrame shown = wm.getCurrentPage();
            assertFalse(wm.addPageFrame(wm.createPageFrame((byte) 1), false));
            assertSame(shown, wm.getCurrentPage());
        } finally {
            server.stop();
        }
    }
}
