package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.MttApplicationForTinker;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.video.external.controller.VideoCacheController;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5VideoChainTest {

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        H5VideoPlayerManager.useSecondaryEngine = false; // a third call's engine choice outlives its test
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

    /** A video another app opens while the browser is in the background brings the browser back and plays full screen. */
    @Test
    @Config(application = MttApplicationForTinker.class)
    public void fullScreenFromBackgroundBringsActivityBack() throws Exception {
        assertEquals(102, playFromAnotherApp("good.mp4").getScreenMode());
    }

    /** The full-screen back button ends the player of a video another app opened: it has no page to go back to. */
    @Test
    @Config(application = MttApplicationForTinker.class)
    public void backButtonEndsPagelessPlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/third.mp4"), new ShadowMediaPlayer.MediaInfo(700000, 0));
        H5VideoPlayer player = (H5VideoPlayer) playFromAnotherApp("third.mp4");
        View root = VideoPanelDownloadTest.tapPanel(player);
        View back = root.findViewById(32); // the full-screen panel's back button
        assertTrue(back.isShown());
        back.performClick();
        assertFalse(VideoManager.getInstance().getVideoPlayerList().contains(player));
    }

    /**
     * Starts the browser from the launcher and sends it to the background as another app comes in
     * front and opens the video file; the browser's activity then comes back as the player asks.
     */
    private static IMTTVideoPlayer playFromAnotherApp(String file) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true).pause().stop();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/" + file), "video/mp4");
        // the activity the manifest picks for it finishes in onCreate, so it gets no further lifecycle
        String picked = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(picked).asSubclass(Activity.class), view).create().destroy();
        main.restart().newIntent(Shadows.shadowOf(app).getNextStartedActivity()).resume().windowFocusChanged(true);
        List<IMTTVideoPlayer> players = VideoManager.getInstance().getVideoPlayerList();
        return players.get(players.size() - 1);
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
