package com.tencent.mtt.browser.video;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.stub.WupStubServer;
import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.download.bt.DownloadChooserTest;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.video.search.SearchPageTest;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.xiafan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video link another app hands over downloads into the Video folder. */
@RunWith(RobolectricTestRunner.class)
public class VideoLinkDownloadTest {

    /** Another app's VIEW of a page with VIDEO_URL, VIDEO_TITLE and VIDEO_LENGTH: the dialog shows the video's name and size, Download saves it as a video task. */
    @Test
    public void aVideoLinkFromAnotherAppDownloadsIntoTheVideoFolder() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        final byte[] body = new byte[3000];
        HttpServer http = serve(body);
        try {
            mountStorage();
            String host = "http://127.0.0.1:" + http.getAddress().getPort();
            String video = host + "/v/cat.mp4";
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse(host + "/cat.html")).addCategory(Intent.CATEGORY_BROWSABLE)
                    .putExtra("VIDEO_URL", video).putExtra("VIDEO_TITLE", "Cat plays").putExtra("VIDEO_LENGTH", body.length));
            Dialog dialog = DownloadChooserTest.awaitDialog();
            assertNotNull(dialog);
            View decor = dialog.getWindow().getDecorView();
            String texts = SearchPageTest.texts(decor);
            assertTrue(texts, texts.contains("Cat plays.mp4|" + StringUtils.getSizeString(body.length) + "|"));

            DownloadChooserTest.find(decor, ResourceUtils.getString(R.string.download_chooser_download)).performClick();
            DownloadTask task = null;
            for (int i = 0; i < 50 && (task == null || !task.statusIsComplete()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                task = DownloadproviderHelper.getDownloadTask(video);
            }
            assertTrue(task.statusIsComplete());
            assertTrue(task.hasFlag(DownloadTask.FLAG_VIDEO));
            assertEquals("Video", new File(task.getFileFolderPath()).getName());
            assertEquals(body.length, new File(task.getFileFolderPath(), "Cat plays.mp4").length());
        } finally {
            http.stop(0);
            server.stop();
        }
    }

    /** A server on this machine that answers any path: HEAD with the video's length, GET with its bytes. */
    public static HttpServer serve(final byte[] body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                boolean head = "HEAD".equals(ex.getRequestMethod());
                ex.getResponseHeaders().add("Content-Type", "video/mp4");
                ex.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
                ex.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        http.start();
        return http;
    }

    /** A mounted card with room to spare, as on a device. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File dir : RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }
}
