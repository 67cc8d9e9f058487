package com.tencent.mtt.browser.download;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.download.IDownloadService;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.sdk.BrowserSdkService;

import com.tencent.mtt.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download through the registry's service and through the AIDL binder of
 * BrowserSdkService, fetched from a local HTTP server (ranges honoured) and stored by the provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadServiceTest {
    static final byte[] BODY = new byte[300 * 1024];
    HttpServer http;
    File dir;
    volatile boolean slow;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31);
        }
        dir = Files.createTempDirectory("dl").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (!ex.getRequestURI().getPath().startsWith("/file")) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D+(\\d+)-.*", "$1"));
                ex.getResponseHeaders().add("Accept-Ranges", "bytes");
                ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
                OutputStream os = ex.getResponseBody();
                try {
                    for (int i = from; i < BODY.length; i += 4096) {
                        os.write(BODY, i, Math.min(4096, BODY.length - i));
                        if (slow) {
                            Thread.sleep(20);
                        }
                    }
                } catch (Exception e) {
                    // the client went away (paused)
                }
                ex.close();
            }
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    DownloadInfo info(String path, String name) {
        DownloadInfo info = new DownloadInfo();
        info.url = url(path);
        info.fileName = name;
        info.fileFolderPath = dir.getAbsolutePath();
        info.hasChooserDlg = false;
        return info;
    }

    static DownloadTask waitStatus(String url, int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        DownloadTask t = null;
        while (System.currentTimeMillis() < end) {
            t = DownloadproviderHelper.getDownloadTask(url);
            if (t != null && t.getStatus() == status) {
                return t;
            }
            Thread.sleep(20);
        }
        return t;
    }

    @Test
    public void downloadsThroughTheRegistryAndTheBinder() throws Exception {
        IBussinessDownloadService service = QBContext.getInstance().getService(IBussinessDownloadService.class);
        DownloadTask task = service.startDownloadTask(info("/file/a.bin", "a.bin"));
        assertNotNull(task);
        DownloadTask done = waitStatus(url("/file/a.bin"), 3);
        assertEquals(3, done.getStatus());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertEquals(new File(dir, "a.bin"), service.getCompletedTaskFile(url("/file/a.bin")));
        // The completion notice of the task (its id) is posted by the UI manager.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification");
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(nm).getNotification(done.getDownloadTaskId()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(nm).getNotification(done.getDownloadTaskId()));

        Intent bind = new Intent("com.tencent.mtt.ACTION_DOWNLOAD");
        IBinder binder = Robolectric.buildService(BrowserSdkService.class, bind).create().get().onBind(bind);
        IDownloadService remote = IDownloadService.Stub.asInterface(binder);
        assertTrue(remote.startDownloadTaskWithExtFlag(url("/file/b.bin"), "b.bin", null, dir.getAbsolutePath(),
                null, 0, BODY.length, false, 0L));
        assertEquals(3, waitStatus(url("/file/b.bin"), 3).getStatus());
        assertTrue(remote.isCompletedTask(url("/file/b.bin")));
        assertEquals("b.bin", remote.getTaskFromDatabaseByUrl(url("/file/b.bin")).mFileName);
    }

    @Test
    public void pausesResumesRenamesAndRemoves() throws Exception {
        slow = true;
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        DownloadTask task = manager.addTask(info("/file/c.bin", "c.bin"));
        long end = System.currentTimeMillis() + 5000;
        while (task.getDownloadedSize() < 8192 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        manager.pauseTask(task.getDownloadTaskId());
        DownloadTask paused = waitStatus(task.getTaskUrl(), 6);
        assertEquals(6, paused.getStatus());
        assertTrue(paused.getDownloadedSize() > 0 && paused.getDownloadedSize() < BODY.length);
        slow = false;
        manager.resumeTask(task.getDownloadTaskId());
        assertEquals(3, waitStatus(task.getTaskUrl(), 3).getStatus());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "c.bin").toPath()));

        assertTrue(manager.renameTask(task.getTaskUrl(), "d.bin"));
        assertTrue(new File(dir, "d.bin").exists());
        assertFalse(new File(dir, "c.bin").exists());
        assertEquals("d.bin", DownloadproviderHelper.getDownloadTask(task.getDownloadTaskId()).getFileName());

        manager.removeTask(task.getDownloadTaskId(), true);
        assertNull(DownloadproviderHelper.getDownloadTask(task.getDownloadTaskId()));
        assertFalse(new File(dir, "d.bin").exists());
    }
}
