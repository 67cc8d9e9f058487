package com.tencent.mtt.external.setting;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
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
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Skins: the skin list shows the preset skins, and a skin package downloaded for the list is installed and can be put on. */
@RunWith(RobolectricTestRunner.class)
public class SkinListTest {
    @Test
    public void theListShowsThePresetSkinsAndADownloadedSkinIsInstalled() throws Exception {
        // The device has room on its data partition.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("skin.properties"));
        zip.write("name=blue\nlabel=Blue\ntype=2\n".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        final byte[] qbs = bytes.toByteArray();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, qbs.length);
                ex.getResponseBody().write(qbs);
                ex.close();
            }
        });
        http.start();
        WupStubServer server = new WupStubServer().start(0);
        try {
            Activity page = start(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://setting/skin")));
            page.getWindow().getDecorView().findViewById(28).performClick();
            List<String> shown = new ArrayList<String>();
            for (int i = 0; i < 30 && !shown.contains("Night"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                shown.clear();
                texts(page.getWindow().getDecorView(), shown);
            }
            assertTrue(shown.toString(), shown.contains("Default") && shown.contains("Night"));

            // The list's download of a skin package (SkinListView.onItemClick).
            DownloadInfo info = new DownloadInfo();
            info.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/file/blue.qbs";
            info.skinName = "blue";
            info.hasChooserDlg = false;
            info.hasToast = false;
            QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(info);
            File installed = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "skins"), "blue.apk");
            SkinManager skins = SkinManager.getInstance();
            for (int i = 0; i < 50 && !skins.hasSkinNamed("blue"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertTrue(installed.isFile());
            assertTrue(skins.switchSkin("blue"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("blue", skins.getCurrentSkinName());
            // A later update of the same package is taken too.
            assertTrue(skins.installSkin(installed.getParent(), "blue.qbs", "blue", true));
        } finally {
            server.stop();
            http.stop(0);
        }
    }

    /**
     * Hands the intent in as another app would, starts each activity the app starts in the order
     * made (as StartApp does), and returns the one showing the setting rows.
     */
    static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LinkedList<Intent> pending = new LinkedList<Intent>();
        pending.add(intent);
        Activity shown = null;
        ActivityController<? extends Activity> last = null;
        for (int i = 0; !pending.isEmpty() && i < 10; i++) {
            Intent next = pending.removeFirst();
            if (last != null && !last.get().isDestroyed()) {
                last.pause().stop();
            }
            last = Robolectric.buildActivity(Class.forName(pm.resolveActivity(next, 0).activityInfo.name).asSubclass(Activity.class), next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            if (last.get().getWindow().getDecorView().findViewById(28) != null) {
                shown = last.get();
            }
            LinkedList<Intent> made = new LinkedList<Intent>();
            for (Intent in = shadowOf(app).getNextStartedActivity(); in != null; in = shadowOf(app).getNextStartedActivity()) {
                made.addFirst(in);
            }
            pending.addAll(made);
        }
        return shown;
    }

    static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
