package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlTest {

    /** qb://video/cache, handed in at the app's start, opens the episode download window for its video, not its web page. */
    @Test
    public void launchedCacheUrlOpensEpisodeDownload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("qb://video/cache?vid=3&videoUrl=http://127.0.0.1/v.mp4&webUrl=http://127.0.0.1/p.html"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(SplashActivity.class, next).setup();
        java.util.LinkedList<Intent> made = new java.util.LinkedList<Intent>();
        for (int i = 0; i < 5 && !MttFunctionActivity.class.getName().equals(next.getComponent().getClassName()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands the latest start first; the app's own activities run in the order made.
            for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                made.addFirst(in);
            }
            next = made.removeFirst();
            shown.pause().stop();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true);
        }
        assertEquals("function/episodedownload", next.getStringExtra("WindowID"));
        assertEquals("http://127.0.0.1/v.mp4", next.getExtras().getString("key_src_url"));
    }
}
