package com.tencent.mtt.browser.video.mycenter;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.UrlParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video user centre's rows open their own pages in the browser window. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreRowsTest {
    @Test
    public void watchedRowOpensTheWatchedPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        new UrlParams("qb://usercenter").open();
        shadowOf(Looper.getMainLooper()).idle();
        View centre = (View) BrowserWindowManager.getActiveWebView();
        assertTrue(centre instanceof MyCenterNativePage);
        centre.findViewById(2).performClick(); // the watched-videos row
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BrowserWindowManager.getActiveWebView() instanceof MyCenterSubNativePage);
    }
}
