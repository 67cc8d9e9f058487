package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.browser.window.UrlParams;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs in its own class: it needs a started browser of its own. */
@RunWith(RobolectricTestRunner.class)
public class TvkAdPageTest {

    /** A click on a TVK ad in the full-screen player opens the ad's page in a new browser window, and the page is what shows. */
    @Test
    public void tvkAdClickOpensAdPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true);
        new UrlParams("qb://video/play?videoUrl=h5tenvideo://vid/ad").open();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle ad = new Bundle();
        ad.putString("url", "http://127.0.0.1/ad.html");
        H5VideoPlayer player = (H5VideoPlayer) VideoManager.getInstance().getVideoPlayerList().get(0);
        View video = player.getVideoView();
        player.onTvkAdvEvent(1, ad);
        Intent click = shadowOf(app).getNextStartedActivity();
        // as on a device, the activity the manifest picks for the intent takes it
        OpenLinkTest.handOn(main, click);
        WebPage page = BrowserWindowManager.getInstance().getCurrentWebView();
        assertEquals("http://127.0.0.1/ad.html", page.getUrl());
        assertTrue(page.getPageView().isShown());
        assertFalse("the player left the screen", video.isShown());
    }
}
