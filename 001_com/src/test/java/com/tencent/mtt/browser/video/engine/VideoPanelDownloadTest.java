package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.taf.stub.WupStubServer;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.video.VideoLinkDownloadTest;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.external.setting.SettingWindowTest;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Runs in its own class: it needs a started browser of its own. */
@RunWith(RobolectricTestRunner.class)
public class VideoPanelDownloadTest {

    /** Another app's qb://video/play opens the app's player; the panel's download button saves the video in the video folder, as a task of the video download list. */
    @Test
    public void downloadButtonSavesVideoDownload() throws Exception {
        final byte[] video = new byte[300000];
        HttpServer http = VideoLinkDownloadTest.serve(video);
        WupStubServer server = new WupStubServer().start(0);
        try {
            VideoLinkDownloadTest.mountStorage();
            String host = "http://127.0.0.1:" + http.getAddress().getPort();
            String url = host + "/clip.mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(700000, 0));
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("qb://video/play?videoUrl=" + url + "&webUrl=" + host + "/clip.html")));
            H5VideoPlayer player = VideoManager.getInstance().getCurrentPlayer();
            View root = tapPanel(player);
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

    /** Lets the full-screen PLAYER's video show and play, then taps it, which shows the panel. Returns the player's window. */
    static View tapPanel(H5VideoPlayer player) throws InterruptedException {
        View root = player.getVideoView().getRootView();
        // the surface comes, as a device makes it for the player's surface view on screen, and its holder holds it
        ShadowSurfaceView view = Shadows.shadowOf(SettingWindowTest.find(root, SurfaceView.class));
        final Surface shown = new Surface(new SurfaceTexture(0));
        ShadowSurfaceView.FakeSurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return shown;
            }
        };
        Set<SurfaceHolder.Callback> callbacks = view.getFakeSurfaceHolder().getCallbacks();
        ReflectionHelpers.setField(view, "fakeSurfaceHolder", surface);
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceCreated(surface);
        }
        play(20);
        View panel = root.findViewById(53);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 235, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 235, 0));
        play(20);
        return root;
    }

    /** Lets the player's time pass, as its delayed steps need. */
    static void play(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
