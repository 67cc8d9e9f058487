package com.tencent.mtt;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.boot.browser.BootBusiness;
import com.tencent.mtt.boot.browser.BrowserStateManager;
import com.tencent.mtt.browser.window.BrowserWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash hands over to MainActivity, which shows the browser window. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensTheBrowserWindow() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MttApplicationForTinker);
        assertTrue(AppWindowController.appWindowListener instanceof BootBusiness);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");

        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://example.com/page", main.getDataString());

        splash.pause();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        assertTrue(BrowserStateManager.getInstance().isStarted());
        ViewGroup root = (ViewGroup) activity.getBrowserFragment().getView();
        assertTrue(root instanceof BrowserRootView);
        assertTrue(root.getChildAt(0) instanceof BrowserWindow);
    }
}
