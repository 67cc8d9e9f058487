package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.video.external.controller.VideoCacheController;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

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
