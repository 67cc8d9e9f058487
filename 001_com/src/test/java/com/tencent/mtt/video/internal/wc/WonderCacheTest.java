package com.tencent.mtt.video.internal.wc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoReceiverManager;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.wc.detect.IVideoTypeDetectTaskOwner;
import com.tencent.mtt.video.internal.wc.detect.VideoTypeDetectorManager;
import com.tencent.mtt.video.internal.wc.m3u8.Element;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WonderCacheTest {
    private static final String M3U8 = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:9.5,\nseg0.ts\n#EXT-X-ENDLIST\n";

    private HttpServer server;
    private final byte[] movie = new byte[64 * 1024];

    @Before
    public void setUp() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoEngine.getInstance().getVideoManager();
        // the engine is loaded once per process, while each test has its own application
        VideoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        VideoReceiverManager.getInstance().disableReceiver();
        // 400 MB free where the cache goes
        ShadowStatFs.registerStats(VideoManager.getInstance().getWonderCacheManager().getMediaDirPath(), 100000, 100000, 100000);
        for (int i = 0; i < movie.length; i++) {
            movie[i] = (byte) (i * 7);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = path.endsWith(".m3u8") ? M3U8.getBytes("UTF-8") : movie;
                exchange.getResponseHeaders().add("Content-Type", path.endsWith(".m3u8")
                        ? "application/vnd.apple.mpegurl" : "video/mp4");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private File cacheDir(String url) {
        return new File(VideoManager.getInstance().getWonderCacheManager().getMediaDirPath() + "/." + Md5Utils.getMD5(url));
    }

    private void preloadAndWait(String url) throws InterruptedException {
        Bundle data = new Bundle();
        data.putString("url", url);
        VideoManager.getInstance().preloadVideoData(data);
        for (int i = 0; i < 500 && (PreloadManager.getInstance().getPreloadStat(url) != null
                || VideoManager.getInstance().getWonderCacheManager().findWonderCacheTask(url) != null); i++) {
            Thread.sleep(20);
        }
    }

    /** On Wi-Fi a page's MP4 is preloaded into the cache folder; a cached video is not preloaded again. */
    @Test
    public void mp4IsPreloadedIntoTheCache() throws Exception {
        String url = url("movie.mp4");
        preloadAndWait(url);
        WonderCacheManager cache = VideoManager.getInstance().getWonderCacheManager();
        assertEquals(0, cache.getVideoType(url));
        RandomAccessFile seg = new RandomAccessFile(new File(cacheDir(url), "0.seg"), "r");
        byte[] cached = new byte[(int) seg.length()];
        seg.readFully(cached);
        seg.close();
        assertArrayEquals(movie, cached);
        assertNull(PreloadManager.getInstance().preloadVideo(url, null));
    }

    /** The type detector takes a playlist for M3U8 and caches it as playlist plus segments. */
    @Test
    public void playlistIsDetectedAsM3u8() throws Exception {
        String url = url("list.m3u8");
        preloadAndWait(url);
        assertEquals(1, VideoManager.getInstance().getWonderCacheManager().getVideoType(url));
    }

    /** Playlist rules: variants are chosen by bandwidth, keys and the end marker are read, bad input is refused. */
    @Test
    public void playlistParsingRules() throws Exception {
        PlayList master = PlayList.parse(new ByteArrayInputStream(("#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=2400000\nhigh.m3u8\n").getBytes("UTF-8")));
        assertTrue(master.mIsBandWidthM3U8);
        assertEquals("high.m3u8", PlayList.choiceM3U8BandWidth(master.getElements(), 0).uri);
        assertEquals("low.m3u8", PlayList.choiceM3U8BandWidth(master.getElements(), 1000000).uri);

        PlayList media = PlayList.parse(new ByteArrayInputStream(("#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k.key\",IV=0x01\n#EXTINF:9.5,\na.ts\n"
                + "#EXT-X-KEY:METHOD=NONE\n#EXTINF:4,\nb.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8")));
        Element first = media.getElements().get(0);
        assertTrue(media.endSet);
        assertEquals(10.0, media.targetDuration, 0);
        assertEquals("9.5", first.durationStr);
        assertEquals("k.key", first.getEncryptionInfo().getURI().toString());
        assertEquals("0x01", first.getEncryptionInfo().getIV());
        assertNull(media.getElements().get(1).getEncryptionInfo());
        try {
            PlayList.parse(new ByteArrayInputStream("<html>".getBytes("UTF-8")));
            fail();
        } catch (com.tencent.mtt.video.internal.wc.m3u8.ParseException expected) {
        }
    }

    /** Takes what a downloader delivers and notes how it ended. */
    static class Receiver implements IHttpDownloader.IHttpDownloaderListener {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean completed;
        volatile boolean failed;

        public boolean abortRetry() {
            return false;
        }

        public void onConnected(IHttpDownloader downloader, long connectTime, String httpHeader) {
        }

        public int onPreProcessData(IHttpDownloader downloader, byte[] data, int offset, int length, long beginPos) {
            return -1;
        }

        public int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset, int length, long beginPos) {
            bytes.write(data, offset, length);
            return length;
        }

        public void onDownloadCompleted(IHttpDownloader downloader) {
            completed = true;
            done.countDown();
        }

        public void onError(IHttpDownloader downloader, int errorCode, String errorString) {
            failed = true;
            done.countDown();
        }

        public void onCacheStatusInfo(int statusCode, String message, Bundle info) {
        }
    }

    private Receiver download(String name, final int status) throws InterruptedException {
        server.createContext("/" + name, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(status, status == 200 ? movie.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (status == 200) {
                    out.write(movie);
                }
                out.close();
            }
        });
        Receiver receiver = new Receiver();
        VideoCacheHttpDownloader downloader = new VideoCacheHttpDownloader(url(name + "?id=1"), null, 0, -1);
        downloader.setListener(receiver);
        downloader.startDownload();
        receiver.done.await(5, TimeUnit.SECONDS);
        downloader.stop();
        return receiver;
    }

    /** A video whose server names no Content-Type is still downloaded whole. */
    @Test
    public void videoWithoutContentTypeIsDownloaded() throws Exception {
        Receiver receiver = download("play", 200);
        assertTrue(receiver.completed);
        assertArrayEquals(movie, receiver.bytes.toByteArray());
    }

    /** A server that keeps answering 202 Accepted is given up on after the retries. */
    @Test
    public void endlessAcceptedEndsInError() throws Exception {
        Receiver receiver = download("later", 202);
        assertTrue(receiver.failed);
        assertFalse(receiver.completed);
    }

    /** Writing a shorter segment list over a config leaves none of the old segments behind. */
    @Test
    public void rewrittenConfigKeepsOnlyItsSegments() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "task.conf");
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();
        config.mUrl = url("movie.mp4");
        for (int i = 0; i < 3; i++) {
            WonderCacheTaskConfig.SegmentConfig seg = new WonderCacheTaskConfig.SegmentConfig();
            seg.filename = i + ".seg";
            seg.videoOffset = i * 1000L;
            seg.dataSize = 1000L;
            config.mSegments.add(seg);
        }
        assertTrue(config.writeConfigFile(file));
        // the segments merged into the first one
        config.mSegments.remove(2);
        config.mSegments.remove(1);
        config.mSegments.get(0).dataSize = 3000L;
        assertTrue(config.writeConfigFile(file));

        WonderCacheTaskConfig read = new WonderCacheTaskConfig();
        assertTrue(read.readConfigFile(file));
        assertEquals(1, read.mSegments.size());
        assertEquals(3000L, read.mSegments.get(0).dataSize);
    }

    /** A master playlist whose variant names no bandwidth ends the type detection with an error. */
    @Test
    public void masterPlaylistWithoutBandwidthEndsDetection() throws Exception {
        server.createContext("/master.m3u8", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1\nlow.m3u8\n".getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        final CountDownLatch failed = new CountDownLatch(1);
        VideoTypeDetectorManager.getInstance().startDetectVideoType(url("master.m3u8"), new IVideoTypeDetectTaskOwner() {
            public void onDetectTypeError(int error, String msg) {
                failed.countDown();
            }

            public void onCacheStatusInfo(int error, String msg, Bundle extra) {
            }

            public int getOwnType() {
                return TYPE_WDP;
            }

            public IWonderCacheTaskOwner getTaskOwner() {
                return null;
            }
        }, new HashMap<String, String>(), null, null);
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }
}
