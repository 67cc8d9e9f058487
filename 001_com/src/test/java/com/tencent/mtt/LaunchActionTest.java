package com.tencent.mtt;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.boot.browser.BrowserStateManager;
import com.tencent.mtt.browser.video.service.H5VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An app action resolves to MainActivity and sets the start level the browser dispatches on. */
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

    /** What other apps start reaches the component the manifest declares for it. */
    @Test
    public void outsideStartsReachTheirComponents() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The video client's bind intent (as VideoConcurrentMgr makes it) finds the video service.
        Intent bind = new Intent("com.tencent.mtt.video.ACTION_REGIST_SDK_CLIENT").setPackage(app.getPackageName())
                .setData(Uri.parse("x5sdkvideo://" + app.getPackageName() + "/1"));
        assertEquals(H5VideoService.class.getName(), pm.queryIntentServices(bind, 0).get(0).serviceInfo.name);

        // Another app wakes push: the trampoline starts the SDK service and closes.
        Intent wake = new Intent().setComponent(new ComponentName(app.getPackageName(), Push2ServiceActivity.class.getName()));
        assertTrue(pm.resolveActivity(wake, 0).activityInfo.exported);
        assertTrue(Robolectric.buildActivity(Push2ServiceActivity.class, wake).setup().get().isFinishing());
        assertEquals("com.tencent.mtt.ACTION_ACTIVE_PUSH", shadowOf(app).getNextStartedService().getAction());

        // The Mi push client opens its message in the dispatcher, which hands it on and closes.
        Intent push = new Intent().setComponent(new ComponentName(app.getPackageName(), MiPushDispatchActivity.class.getName()));
        assertTrue(pm.resolveActivity(push, 0).activityInfo.exported);
        assertTrue(Robolectric.buildActivity(MiPushDispatchActivity.class, push).setup().get().isFinishing());
    }
}
