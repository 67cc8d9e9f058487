package com.tencent.mtt.browser.engine.recover;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.taf.JceOutputStream;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.browser.engine.recover.facade.AbnormalPageData;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.settings.BootFlagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Pages left open by a browser killed two hours ago: the start offers them in a tip, and Reopen brings them back. */
@RunWith(RobolectricTestRunner.class)
public class RecoverTipTest {
    @Test
    public void aStartHoursAfterAKillOffersThePagesAndReopensThem() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            // What the killed run left: one saved page, the common data and its running mark; the
            // earlier start set the boot flag and recovery on.
            File dir = new File(RecoverManager.ABNORMAL_DIR);
            dir.mkdirs();
            AbnormalPageData page = new AbnormalPageData();
            page.url = "http://example.com/kept";
            page.title = "Kept";
            page.id = "1000";
            // Saved in the current window style's format: the page reopens from its URL.
            page.state.putInt("dataVersion", 2);
            JceOutputStream encode = new JceOutputStream();
            encode.setServerEncoding("UTF-8");
            page.writeTo(encode);
            byte[] bytes = encode.toByteArray();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "1000")));
            out.writeInt(bytes.length);
            out.write(bytes);
            out.writeInt(0xDEADC0DE);
            out.close();
            out = new DataOutputStream(new FileOutputStream(new File(dir, "commonData")));
            out.writeInt(0);
            out.writeInt(0);
            out.writeBoolean(false);
            out.writeBoolean(false);
            out.close();
            new File(dir, "markKilled").createNewFile();
            for (File f : dir.listFiles()) {
                f.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000L);
            }
            BootFlags.setFlag(33554432);
            BootFlagManager.setRecoverEnabled(true);

            Application app = RuntimeEnvironment.getApplication();
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
            Dialog tip = null;
            for (int i = 0; i < 80 && tip == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                tip = ShadowDialog.getLatestDialog();
            }
            assertNotNull("the restore tip shows", tip);
            tip.findViewById(AlertDialog2.ID_POSITIVE).performClick();
            for (int i = 0; i < 50 && !"http://example.com/kept".equals(BrowserWindowManager.getInstance().getCurrentWebView().getUrl()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("http://example.com/kept", BrowserWindowManager.getInstance().getCurrentWebView().getUrl());
        } finally {
            server.stop();
        }
    }
}
