package com.tencent.mtt.browser.share.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.MainActivity;

import java.util.concurrent.TimeUnit;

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
    public void textSharedFromAnotherAppOpensTheSendMenu() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com");
        FastSpreadEntryActivity entry = Robolectric.buildActivity(FastSpreadEntryActivity.class, send).create().get();
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.tencent.QQBrowser.action.FASTSPREAD", started.getAction());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        for (int i = 0; i < 100 && server.received("transporter", "getMbItems").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertFalse(server.received("transporter", "getMbItems").isEmpty());
    }
}
