package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.VintHandlers;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.video.VideoLinkDownloadTest;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.UrlParams;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.VideoProductOperationObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Runs in its own class: it needs a started browser of its own, on a screen the player shows recommendations on (480x800 or more). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PauseRecommendationTest {

    /** The server holds a pause recommendation: pausing the player shows its page over the video, and the page's link opens in the current window as the player exits. */
    @Test
    public void pauseShowsRecommendationWhoseLinkLeavesThePlayer() throws Exception {
        HttpServer http = VideoLinkDownloadTest.serve(new byte[300000]);
        WupStubServer server = new WupStubServer().start(0);
        try {
            String host = "http://127.0.0.1:" + http.getAddress().getPort();
            server.part(VintHandlers.class).recommend(host + "/recom.html#", 0, 1);
            String url = host + "/clip.mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(700000, 0));
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true);
            PageFrame window = BrowserWindowManager.getInstance().getCurrentPage();
            new UrlParams("qb://video/play?videoUrl=" + url + "&webUrl=" + host + "/clip.html").open();
            shadowOf(Looper.getMainLooper()).idle();
            H5VideoPlayer player = VideoManager.getInstance().getCurrentPlayer();
            View video = player.getVideoView();
            View root = VideoPanelDownloadTest.tapPanel(player);
            // the player asked the server when the video showed; the page it then loaded ahead is ready
            Object op = ReflectionHelpers.getField(player.mMediaController, "mProductOpController");
            for (int i = 0; i < 100 && ReflectionHelpers.getField(op, "mPreloadProxy") == null; i++) {
                VideoPanelDownloadTest.play(1);
            }
            ready((IVideoWebViewProxy) ReflectionHelpers.getField(op, "mPreloadProxy"));
            root.findViewById(34).performClick(); // pause
            Object overlay = ReflectionHelpers.getField(op, "mDialog");
            IVideoWebViewProxy page = ReflectionHelpers.getField(overlay, "mDialogProxy");
            ready(page);
            assertTrue("the recommendation shows", page.getView().isShown());

            // the page's link, as its script calls the player's bridge from the engine's thread
            WebView engine = ((QBWebView) page.getView()).getSysWebView();
            final VideoProductOperationObject bridge = (VideoProductOperationObject) shadowOf(engine).getJavascriptInterface("mttadrvideo");
            Thread script = new Thread(new Runnable() {
                public void run() {
                    bridge.openUrl("{\"url\":\"http://127.0.0.1/picked.html\",\"openType\":\"0\"}");
                }
            });
            script.start();
            script.join();
            shadowOf(Looper.getMainLooper()).idle();
            // as on a device, the activity the manifest picks for the link takes it
            Intent open = shadowOf(app).getNextStartedActivity();
            OpenLinkTest.handOn(main, open);
            assertSame(window, BrowserWindowManager.getInstance().getCurrentPage());
            assertEquals("http://127.0.0.1/picked.html", BrowserWindowManager.getInstance().getCurrentWebView().getUrl());
            assertFalse("the player exited", video.isShown());
            assertFalse(page.getView().isShown());
        } finally {
            http.stop(0);
            server.stop();
        }
    }

    /** The recommendation page in PAGE tells the player it is ready, as its script does. */
    private static void ready(IVideoWebViewProxy page) {
        WebView engine = ((QBWebView) page.getView()).getSysWebView();
        shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "mttvideo://video/precoReady");
    }
}
