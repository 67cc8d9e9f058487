package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.chooser.file.FileChooserListener;
import com.tencent.common.data.FilePageParam;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.browser.file.facade.IFileManager;
import com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.browser.file.facade.IFilePageParamFactory;
import com.tencent.mtt.browser.file.facade.IFileService;
import com.tencent.mtt.browser.file.facade.IFileThumbnailLoader;
import com.tencent.mtt.browser.file.facade.ISdcardService;
import com.tencent.mtt.browser.file.facade.IWeiyunOffLineNotifier;
import com.tencent.mtt.businesscenter.intent.IntentDispatcherActivity;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.SizeHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import MTT.CommMsg;

/** The file module's services as boot, pages, pickers, the download list, entry links, log upload and pushes use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileModuleTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
    }

    private static <T> T service(Class<T> facade) {
        return QBContext.getInstance().getService(facade);
    }

    @Test
    public void aCardMountedSinceBootIsNoticedOnce() {
        service(IFileManagerinhost.class).getBootLoader().load();
        ISdcardService cards = service(ISdcardService.class);
        assertFalse(cards.hasSdcardChanged());

        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDirs(null)[0], Environment.MEDIA_MOUNTED);
        assertTrue(cards.hasSdcardChanged());
        ((SdcardService) cards).onSdcardChanged(null);
        assertFalse(cards.hasSdcardChanged());
    }

    @Test
    public void aFolderPageIsPassedToTheFileWindowAsItsFirstPage() {
        Bundle extras = new Bundle();
        extras.putString("key:filepath", "/sdcard/Download");
        extras.putBoolean("key:animation", true);
        FilePageParam page = service(IFilePageParamFactory.class).createFilePageParam(3, extras);
        page.directOpen = true;
        ArrayList<FilePageParam> pages = new ArrayList<FilePageParam>();
        pages.add(page);

        Bundle open = service(IFileManagerOpenParamFactory.class).createOpenParams(pages, true, 0, -1);
        Bundle first = open.<Bundle>getParcelableArrayList(FileManagerOpenParamFactory.KEY_PAGES).get(0);
        assertEquals("/sdcard/Download", first.getString("key:filepath"));
        assertEquals(3, first.getInt(FilePageParamFactory.KEY_TYPE));
        assertTrue(first.getBoolean(FilePageParamFactory.KEY_DIRECT_OPEN));
        assertTrue(open.getBoolean(FileManagerOpenParamFactory.KEY_NEW_WINDOW));
    }

    @Test
    public void thePickedFileReachesThePageAndACancelGivesNull() {
        final Uri[][] chosen = new Uri[1][];
        FileChooserListener chooser = new FileChooserListener() {
            @Override
            public void onFileChosen(Uri[] uris) {
                chosen[0] = uris;
            }
        };
        IFileService files = service(IFileService.class);
        ((FileService) files).openFileChooser(chooser, false, "*/*");
        files.onActivityResult(null, 107, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, chosen[0]);

        ((FileService) files).openFileChooser(chooser, false, "image/*");
        files.onActivityResult(null, 104, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void aDownloadedPictureGetsAThumbnailOfTheListIconSize() throws Exception {
        File png = new File(app.getFilesDir(), "pic.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        IFileThumbnailLoader loader = service(IFileThumbnailLoader.class);
        Bitmap thumb = loader.loadThumbnail(png.getAbsolutePath(), new SizeHolder(40, 40));
        assertEquals(40, thumb.getWidth());
        assertEquals(40, thumb.getHeight());
        assertNull(loader.loadThumbnail(new File(app.getFilesDir(), "a.txt").getAbsolutePath(), new SizeHolder(40, 40)));
    }

    @Test
    public void aLogUploadTaskPostsItsBytesAsAMultipartPart() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final String[] type = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                type[0] = exchange.getRequestHeaders().getFirst("Content-Type");
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    received.write(buf, 0, n);
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            Task task = service(IFileManager.class).createFileUploadTask("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/upload", (byte) 2, "log line".getBytes("UTF-8"), "q-proxy-log", "50332419", null, true);
            task.run();
            assertEquals(Task.STATUS_COMPLETED, task.getStatus());
            assertEquals(2, task.getTaskType());
        } finally {
            server.stop(0);
        }
        String body = received.toString("UTF-8");
        assertTrue(type[0].startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"q-proxy-log\"; filename=\"50332419\""));
        assertTrue(body.contains("\r\n\r\nlog line\r\n--"));
    }

    @Test
    public void anEntryLinkFromOutsideOpensTheDownloadsWindow() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qb://filesystem/open?fromwhere=18"));
        IntentDispatcherActivity entry = Robolectric.buildActivity(IntentDispatcherActivity.class, link).setup()
                .windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        // The window opens in the function activity the entry starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity window = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        assertEquals("function/download", window.getFragmentManager().getFragments().get(0).getTag());
    }

    @Test
    public void anOfflineDownloadPushBecomesANotice() throws Exception {
        CommMsg msg = new CommMsg();
        msg.data = "movie.mp4 is ready".getBytes("UTF-8");
        service(IWeiyunOffLineNotifier.class).onPushMessage(msg);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("movie.mp4 is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
