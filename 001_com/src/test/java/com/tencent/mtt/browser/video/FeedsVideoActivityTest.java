package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoPage;
import com.tencent.mtt.browser.window.BrowserWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedsVideoActivityTest {

    /** A feeds URL that another app opens, the browser not running, opens in the feeds activity, whose own window shows the feeds page. */
    @Test
    public void feedsUrlFromAnotherAppOpensInTheFeedsActivity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("qb://video/feedsvideo")).addCategory(Intent.CATEGORY_BROWSABLE);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(next, 0).activityInfo.name);
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(first, next).setup();
        java.util.LinkedList<Intent> made = new java.util.LinkedList<Intent>();
        for (int i = 0; i < 5 && !(shown.get() instanceof H5FeedsVideoActivity); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands the latest start first; the app's own activities run in the order made.
            for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (in.getComponent() != null) {
                    made.addFirst(in);
                }
            }
            next = made.removeFirst();
            shown.pause().stop();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true);
        }
        // The page's own delayed work (its holder for the browser's page stack) runs too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(BrowserWindowManager.getInstance(shown.get()).getCurrentPage().getCurrentWebView() instanceof FeedsVideoPage);
    }
}
