package com.tencent.mtt.base.nativeframework;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.weixinhelp.TbsHistoryPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a qb:// url loaded in the browser window is built by the page extension the registry binds to it. */
@RunWith(RobolectricTestRunner.class)
public class NativePageTest {
    @Test
    public void qbUrlOpensItsNativePage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        new WindowRequest("qb://wxhelper/tbshistory").dispatch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BrowserWindowManager.getInstance().getCurrentWebView() instanceof TbsHistoryPage);
        assertEquals("qb://wxhelper/tbshistory", BrowserWindowManager.getInstance().getCurrentWebView().getUrl());
    }
}
