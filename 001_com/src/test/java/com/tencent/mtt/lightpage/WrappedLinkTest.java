package com.tencent.mtt.lightpage;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A mttbrowser://url=... link from another app opens the browser's light page, which loads the link inside. */
@RunWith(RobolectricTestRunner.class)
public class WrappedLinkTest {
    static WebView findEngine(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = findEngine(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void wrappedLinkLoadsInTheLightPage() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mttbrowser://url=http://example.com/m"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            WebPage page = OpenLinkTest.openInBrowser(view);
            assertTrue(page instanceof LightPageView);
            assertEquals("http://example.com/m", shadowOf(findEngine((View) page)).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
