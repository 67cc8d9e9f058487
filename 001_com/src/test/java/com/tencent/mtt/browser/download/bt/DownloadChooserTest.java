package com.tencent.mtt.browser.download.bt;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.stub.WupStubServer;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.xiafan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download dialog of a link another app hands the running browser: it shows whole, its file name can be renamed, and its Download button makes one task. */
@RunWith(RobolectricTestRunner.class)
public class DownloadChooserTest {

    @Test
    public void theDialogShowsItsButtonsAndOneClickDownloadsOnce() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        final AtomicInteger gets = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                gets.incrementAndGet();
                ex.sendResponseHeaders(200, 1000);
                ex.getResponseBody().write(new byte[1000]);
                ex.close();
            }
        });
        http.start();
        try {
            String host = "http://127.0.0.1:" + http.getAddress().getPort();
            String file = host + "/file/report.zip";
            // The browser runs, started from the launcher, when another app hands it the link.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.xiafan");
            OpenLinkTest.openInBrowser(launcher, new Intent(Intent.ACTION_VIEW, Uri.parse(host + "/page?downloadurl="
                    + file + "&downloadfilename=report.zip&forcedownload=1")).addCategory(Intent.CATEGORY_BROWSABLE));
            Dialog dialog = awaitDialog();
            assertNotNull(dialog);
            View decor = dialog.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            View download = find(decor, ResourceUtils.getString(R.string.download_chooser_download));
            assertNotNull(download);
            int[] at = new int[2];
            download.getLocationInWindow(at);
            assertTrue("the Download button lies inside the dialog", at[1] + download.getHeight() <= decor.getHeight());

            // The file's name shows beside its rename control, which opens the rename window.
            View name = find(decor, "report.zip");
            View rename = ((ViewGroup) name.getParent()).getChildAt(1);
            assertTrue(name.getHeight() > 0 && rename.getWidth() > 0 && rename.getHeight() > 0);
            rename.performClick();
            assertEquals("function/filerename", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("WindowID"));

            download.performClick();
            for (int i = 0; i < 30 && DownloadproviderHelper.getDownloadedTask(file) == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull(DownloadproviderHelper.getDownloadedTask(file));
            assertEquals(1, gets.get());
            assertEquals(1, DownloadproviderHelper.getAllDownloadList().size());
        } finally {
            http.stop(0);
            server.stop();
        }
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The dialog the app shows within five seconds of its own work, or null. */
    public static Dialog awaitDialog() throws InterruptedException {
        Dialog dialog = null;
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            dialog = ShadowDialog.getLatestDialog();
        }
        return dialog;
    }
}
