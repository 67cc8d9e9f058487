package com.tencent.mtt.browser.share.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

import java.io.File;
import java.nio.file.Files;

/** Job: an image shared from another app reaches the browser, which offers to send it on (bound devices or the share menu) as an image. */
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
    public void imageSharedFromAnotherAppReachesTheShareTargetAsImage() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kite-b.png");
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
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
        // "Share to others" hands the image file itself to the system chooser.
        ((View) DownloadChooserTest.find(menu.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.share_to_others)).getParent()).performClick();
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", chosen.getType());
        assertEquals(Uri.fromFile(png), chosen.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
