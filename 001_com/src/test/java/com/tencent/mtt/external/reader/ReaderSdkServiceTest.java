package com.tencent.mtt.external.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.jsapi.DeviceJsApi;
import com.tencent.mtt.external.reader.facade.IMttTiffCheckLazyLoadService;
import com.tencent.mtt.external.reader.facade.IReaderSdkService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.sdk.BrowserSdkService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/** The reader SDK service as the registry serves it: feedback uploads, SDK clients, documents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderSdkServiceTest {
    private IReaderSdkService service;

    /** The page: keeps the callbacks sent to it. */
    static class Page extends JsHelper {
        final java.util.concurrent.LinkedBlockingQueue<String> callbacks = new java.util.concurrent.LinkedBlockingQueue<String>();

        @Override
        public void sendJsCallback(String id, JSONObject msg, boolean success, boolean keep) {
            callbacks.add((success ? "succ " : "fail ") + id + " " + msg);
        }

        String next() throws InterruptedException {
            return callbacks.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        }

        @Override public String getUserAgent() { return ""; }
        @Override public String getUrl() { return ""; }
        @Override public String getTitle() { return ""; }
        @Override public float getWebViewScale() { return 1f; }
        @Override public void doReloadMeta(String tag) { }
        @Override protected void doLoadUrl(String url) { }
        @Override public void setSniffVideoInfo(String url, int method, String title, String netType) { }
    }

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        service = QBContext.getInstance().getService(IReaderSdkService.class);
    }

    @Test
    public void pageUploadsReaderFeedbackFile() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fb", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                FileUtils.copy(exchange.getRequestBody(), received);
                byte[] answer = "{\"ok\":1}".getBytes();
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        try {
            new File(service.getSdkPath()).mkdirs();
            FileUtils.save(new File(service.getSdkPath(), "fb.log"), "reader crashed".getBytes());
            Page page = new Page();
            DeviceJsApi api = new DeviceJsApi(page);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fb";
            assertNull(api.uploadFile("c1", new JSONObject().put("uploadType", 1).put("url", url)
                    .put("filename", "fb.log").put("filetype", "log")));
            assertEquals("succ c1 {\"ok\":1,\"ret\":true}", page.next());
            assertTrue(received.toString().contains("reader crashed"));
            // only the name part counts: a path out of the reader's directory finds no file
            api.uploadFile("c2", new JSONObject().put("uploadType", 1).put("url", url)
                    .put("filename", "../reader/missing.log").put("filetype", "log"));
            assertEquals("fail c2 {\"ret\":false}", page.next());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sdkClientsShareOneBinderUntilTheLastLeaves() {
        BrowserSdkService sdkService = Robolectric.buildService(BrowserSdkService.class).create().get();
        Intent bind = new Intent("com.tencent.mtt.reader.ACTION_SDK_CLIENT");
        IBinder first = sdkService.onBind(bind);
        assertNotNull(first);
        assertSame(first, sdkService.onBind(bind));
        sdkService.onUnbind(bind);
        assertSame(first, sdkService.onBind(bind));
        sdkService.onUnbind(bind);
        sdkService.onUnbind(bind);
        assertNotSame(first, sdkService.onBind(bind));
        // the SDK module is not installed, so nothing was loaded for the clients
        assertFalse(service.isSdkInstalled(RuntimeEnvironment.getApplication()));
        assertNull(service.getReaderEngine());
        assertEquals("", service.getSdkVersion());
    }

    @Test
    public void documentGoesToTheSystemViewerOrFails() throws Exception {
        final StringBuilder outcome = new StringBuilder();
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onTaskCompleted(Task task) {
                outcome.append("done ");
            }

            @Override
            public void onTaskFailed(Task task) {
                outcome.append("failed ");
            }
        };
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.pdf");
        service.openDocument(doc.getPath(), "Opening", callback);
        FileUtils.save(doc, "%PDF".getBytes());
        service.openDocument(doc.getPath(), "Opening", callback);
        assertEquals("failed done ", outcome.toString());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void tiffCheckLooksForTheDecoder() {
        assertTrue(QBContext.getInstance().getService(IMttTiffCheckLazyLoadService.class).isTiffSupported());
        assertFalse(MttTiffCheckLazyLoadService.isLoadable("com.tencent.smtt.image.tiff.NoDecoder"));
    }
}
