package com.tencent.mtt;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.tencent.mtt.boot.browser.BrowserStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: an app action resolves to MainActivity and sets the start level the browser dispatches on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionTest {
    @Test
    public void showDownloadActionReachesTheBoot() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent action = new Intent("com.tencent.QQBrowser.action.SHOWDOWNLOAD").setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(action, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        // The browser runs (as after any start); the action then arrives as a new intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.newIntent(action);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BrowserStateManager.getInstance().getStartLevel());
    }
}
