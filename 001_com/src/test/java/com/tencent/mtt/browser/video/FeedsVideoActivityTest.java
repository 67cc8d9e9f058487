package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoPage;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedsVideoActivityTest {

    /** A feeds URL that another app opens, the browser not running, opens in the feeds activity, whose own window shows the feeds page. */
    @Test
    public void feedsUrlFromAnotherAppOpensInTheFeedsActivity() throws Exception {
        OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://video/feedsvideo")).addCategory(Intent.CATEGORY_BROWSABLE));
        // The page's own delayed work (its holder for the browser's page stack) runs too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        H5FeedsVideoActivity shown = (H5FeedsVideoActivity) ActivityHandler.getInstance().getRecordActivity();
        assertTrue(BrowserWindowManager.getInstance(shown).getCurrentPage().getCurrentWebView() instanceof FeedsVideoPage);
    }
}
