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
import com.tencent.mtt.browser.share.export.socialshare.ShareFileProvider;
import com.tencent.xiafan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job: an image or other file shared from another app reaches the browser, which offers to send it on (bound devices or the share menu) with its own type. */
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
    public void fileSharedFromAnotherAppReachesTheShareTargetWithItsType() throws Exception {
        // An image goes on as image/*, another file with the type its name gives.
        ActivityController<MainActivity> main = null;
        for (String[] sent : new String[][] {{"kite-b.png", "image/png", "image/*"}, {"notes-e.txt", "text/plain", "text/plain"}}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), sent[0]);
            Files.write(file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            Intent send = new Intent(Intent.ACTION_SEND).setType(sent[1]).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            FastSpreadEntryActivity entry = Robolectric.buildActivity(FastSpreadEntryActivity.class, send).create().get();
            Intent started = shadowOf(entry).getNextStartedActivity();
            assertEquals("com.tencent.QQBrowser.action.FASTSPREAD", started.getAction());
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

            // The browser starts with the first share; the running one gets the next (single task).
            main = main == null ? Robolectric.buildActivity(MainActivity.class, started).setup() : main.pause().newIntent(started).resume();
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
            // "Share to others" hands the file itself to the system chooser.
            ((View) DownloadChooserTest.find(menu.getWindow().getDecorView(),
                    RuntimeEnvironment.getApplication().getString(R.string.share_to_others)).getParent()).performClick();
            Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(sent[2], chosen.getType());
            assertEquals(ShareFileProvider.uriFor(RuntimeEnvironment.getApplication(), file), chosen.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
