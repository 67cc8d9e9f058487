package com.tencent.mtt.browser.download.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import static org.junit.Assert.assertTrue;

/** The download engine's rules: a stored task fetched whole, resumed with a Range, failing on 404. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTaskTest {
    static final byte[] BODY = new byte[100000];
    HttpServer http;
    File dir;
    String lastRange;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i % 251);
        }
        dir = Files.createTempDirectory("dlt").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (!"/f".equals(ex.getRequestURI().getPath())) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                lastRange = ex.getRequestHeaders().getFirst("Range");
                int from = lastRange == null ? 0 : Integer.parseInt(lastRange.replaceAll("\\D+(\\d+)-.*", "$1"));
                ex.sendResponseHeaders(lastRange == null ? 200 : 206, BODY.length - from);
                OutputStream os = ex.getResponseBody();
                os.write(BODY, from, BODY.length - from);
                ex.close();
            }
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    DownloadTask stored(String path) {
        DownloadTask task = new DownloadTask(ContextHolder.getAppContext(),
                "http://127.0.0.1:" + http.getAddress().getPort() + path, "x.bin", dir.getAbsolutePath(), -1, "");
        DownloadproviderHelper.addTask(task);
        return task;
    }

    @Test
    public void fetchesResumesAndFails() throws Exception {
        DownloadTask task = stored("/f");
        task.run();
        DownloadTask row = DownloadproviderHelper.getDownloadTask(task.getDownloadTaskId());
        assertEquals(3, row.getStatus());
        assertEquals(BODY.length, row.getTotalSize());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "x.bin").toPath()));

        // A task that stopped half way asks for the rest only.
        DownloadTask half = stored("/f");
        Files.write(new File(dir, "x.bin").toPath(), Arrays.copyOf(BODY, 40000));
        half.mDownloadedSize = 40000;
        half.mIsSupportResume = true;
        half.run();
        assertEquals("bytes=40000-", lastRange);
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "x.bin").toPath()));

        DownloadTask missing = stored("/nothing");
        missing.run();
        DownloadTask failed = DownloadproviderHelper.getDownloadTask(missing.getDownloadTaskId());
        assertEquals(5, failed.getStatus());
        assertEquals(404, failed.getErrorCode());
        assertTrue(DownloadproviderHelper.getDownloadedTask(missing.getTaskUrl()) == null);
    }
}
