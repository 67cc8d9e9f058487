package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs in its own class: it needs a started browser of its own. */
@RunWith(RobolectricTestRunner.class)
public class PageOpenLeavesPlayerTest {

    /** A link another app opens while its video plays full screen shows in a new page, and the player is left for it. */
    @Test
    public void linkInNewPageLeavesFullScreenPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true);
        OpenLinkTest.handOn(main, new Intent(Intent.ACTION_VIEW, Uri.parse("qb://video/play?videoUrl=http://127.0.0.1/v.mp4")).addCategory(Intent.CATEGORY_BROWSABLE));
        IMTTVideoPlayer player = VideoManager.getInstance().getVideoPlayerList().get(0);
        assertEquals(102, player.getScreenMode());
        OpenLinkTest.handOn(main, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page.html")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertFalse(VideoManager.getInstance().getVideoPlayerList().contains(player));
        WebPage page = BrowserWindowManager.getInstance().getCurrentWebView();
        assertEquals("http://127.0.0.1/page.html", page.getUrl());
        assertTrue(page.getPageView().isShown());
    }
}
