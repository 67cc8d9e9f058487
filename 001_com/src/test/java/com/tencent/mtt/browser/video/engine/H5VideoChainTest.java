package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.stub.WupStubServer;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.browser.download.engine.DownloadTask;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.MttApplicationForTinker;
import com.tencent.mtt.browser.video.external.controller.VideoCacheController;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.external.setting.SettingWindowTest;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.TVKAdvController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5VideoChainTest {

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    /** A page's video element gets its player from the internals' VideoManager through the engine. */
    @Test
    public void pageVideoGetsEnginePlayer() {
        Context context = RuntimeEnvironment.getApplication();
        VideoProxyDefault pageVideo = new VideoProxyDefault(context, 1);
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = "http://127.0.0.1/v.mp4";
        IH5VideoPlayer player = H5VideoPlayerManager.getInstance().createVideoPlayer(context, pageVideo, info, null, null);
        assertNotNull(player);
        assertSame(VideoManager.getInstance(), VideoEngine.getInstance().getVideoManager());
        assertTrue(H5VideoPlayerManager.getInstance().getVideoPlayerList().contains(player));
    }

    /** While the browser is in the background, a player's switch to full screen waits and brings the player's activity to the front. */
    @Test
    public void fullScreenFromBackgroundBringsActivityBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = "http://127.0.0.1/bg.mp4";
        IH5VideoPlayer player = H5VideoPlayerManager.getInstance().createVideoPlayer(activity, new VideoProxyDefault(activity, 2), info, null, null);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((H5VideoPlayer) player).switchScreen(102);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(player.getScreenMode() != 102);
    }

    /** Another app's qb://video/play opens the app's player; the panel's download button saves the video in the video folder, as a task of the video download list. */
    @Test
    @Config(application = MttApplicationForTinker.class)
    public void downloadButtonSavesVideoDownload() throws Exception {
        final byte[] video = new byte[300000];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(video.length));
                exchange.sendResponseHeaders(200, head ? -1 : video.length);
                if (!head) {
                    exchange.getResponseBody().write(video);
                }
                exchange.close();
            }
        });
        http.start();
        WupStubServer server = new WupStubServer().start(0);
        try {
            // a mounted card with room to spare
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            for (File dir : RuntimeEnvironment.getApplication().getExternalFilesDirs(null)) {
                ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
            }
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
            String host = "http://127.0.0.1:" + http.getAddress().getPort();
            String url = host + "/clip.mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(700000, 0));
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://video/play?videoUrl=" + url + "&webUrl=" + host + "/clip.html")));
            H5VideoPlayer player = VideoManager.getInstance().getCurrentPlayer();
            View root = player.getVideoView().getRootView();
            // the surface comes, as a device makes it for the player's surface view on screen
            ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf(SettingWindowTest.find(root, SurfaceView.class)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
                callback.surfaceCreated(surface);
            }
            play(20);
            // a tap on the video shows the panel
            View panel = root.findViewById(53);
            long t = SystemClock.uptimeMillis();
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235, 0));
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 235, 0));
            play(20);
            View download = root.findViewById(30);
            assertTrue(download.isShown());
            download.performClick();
            DownloadTask task = null;
            for (int i = 0; i < 60 && (task == null || !task.statusIsComplete()); i++) {
                play(1);
                task = DownloadproviderHelper.getDownloadTask(url);
            }
            assertTrue(task.statusIsComplete());
            assertTrue(task.hasFlag(DownloadTask.FLAG_VIDEO));
            assertEquals("Video", new File(task.getFileFolderPath()).getName());
        } finally {
            http.stop(0);
            server.stop();
        }
    }

    /** Lets the player's time pass, as its delayed steps need. */
    private static void play(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A click on a TVK ad in the player opens the ad's page in a new browser window. */
    @Test
    @Config(application = MttApplicationForTinker.class)
    public void tvkAdClickOpensAdPage() {
        H5VideoPlayerManager.getInstance().getVideoManager();
        Bundle ad = new Bundle();
        ad.putString("url", "http://127.0.0.1/ad.html");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new TVKAdvController().onTvkAdvEvent(1, ad);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("http://127.0.0.1/ad.html", started.getDataString());
        assertEquals("com.tencent.QQBrowser.action.VIEW_IN_NEW", started.getAction());
    }

    /** A tap on the playing-video notification (BrowserService's start event) brings the browser back. */
    @Test
    public void notificationClickBringsBrowserBack() {
        H5VideoPlayerManager.getInstance();
        EventEmiter.getDefault().emit(new EventMessage(
                "browser.browserservice.onstartcom.tencent.mtt.ACTION_CLICK_VIDEO_NOTIFICATION"));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The browser hands each player its cache, DLNA, error, confirm and download abilities. */
    @Test
    public void abilityHolderGivesTheBrowserControllers() {
        IVideoExtraAbilityControllerHolder holder = new PlayerAbilityHolder();
        assertTrue(holder.getExtraAbilityController(1, null) instanceof VideoCacheController);
        assertNull(holder.getExtraAbilityController(3, null));
        assertTrue(holder.getExtraAbility(IVideoDownloadProxy.class, null) instanceof IVideoDownloadProxy);
        // abilities bound to their owner need an owner of the right kind
        assertNull(holder.getExtraAbility(IPlayConfirmController.class, new Object()));
        assertNull(holder.getExtraAbility(IVideoExtraAbilityControllerHolder.IH5VideoErrorController.class, null));
    }
}
