package com.tencent.mtt.browser.share.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.download.bt.DownloadChooserTest;
import com.tencent.xiafan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job: text shared from another app reaches the browser, which offers to send it on (bound devices or the share menu). */
@RunWith(RobolectricTestRunner.class)
public class FastSpreadEntryTest {
    private WupStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new WupStubServer().start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textSharedFromAnotherAppReachesTheShareMenu() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com");
        FastSpreadEntryActivity entry = Robolectric.buildActivity(FastSpreadEntryActivity.class, send).create().get();
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.tencent.QQBrowser.action.FASTSPREAD", started.getAction());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The send dialog's last row, under the bound devices (none here), leads to the share menu.
        View row = (View) DownloadChooserTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.deviceListFooterTitle)).getParent();
        assertTrue("row shown whole", row.getBottom() <= ((View) row.getParent()).getHeight());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("ShareMenuView", menu.getClass().getSimpleName());
        assertTrue(menu.isShowing());
    }
}
