package com.tencent.mtt;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.boot.browser.BrowserStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: an app action given to the launcher sets the start level MainActivity dispatches on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionTest {
    @Test
    public void showDownloadActionReachesTheBoot() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent launch = new Intent("com.tencent.QQBrowser.action.SHOWDOWNLOAD");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BrowserStateManager.getInstance().getStartLevel());
    }
}
