package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5VideoPlayerTest {
    private static final String HOST = "http://127.0.0.1:9/";

    private IQbVideoManager manager;
    private Activity activity;

    /** A page's video element as the web core would drive it; it records what the player reports. */
    static class PageVideo extends VideoProxyDefault {
        final List<String> events = new ArrayList<String>();

        PageVideo(Activity activity) {
            super(activity, 1);
        }

        @Override
        public void onPrepared(int duration, int width, int height) {
            events.add("prepared " + duration);
        }

        @Override
        public void onPlayed() {
            super.onPlayed();
            events.add("played");
        }

        @Override
        public void onPaused() {
            super.onPaused();
            events.add("paused");
        }

        @Override
        public void onSeekComplete(int position) {
            events.add("seeked " + position);
        }
    }

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (IQbVideoManager) VideoEngine.getInstance().getVideoManager();
    }

    @After
    public void tearDown() {
        manager.destroyPlayers();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private H5VideoPlayer play(PageVideo page, String name, H5VideoInfo info) throws InterruptedException {
        String url = HOST + name + ".mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(700000, 0));
        info.mVideoUrl = url;
        info.mWebUrl = HOST + name + ".html";
        info.mWebTitle = name;
        info.mScreenMode = 101;
        info.mExtraData.putBoolean("isHardwareAccelerated", true);
        H5VideoPlayer player = (H5VideoPlayer) manager.createVideoPlayer(activity, page, info, null, null);
        page.setVideoPlayer(player);
        page.setVideoInfo(info);
        player.play(info, 1);
        idle();
        return player;
    }

    /**
     * A page video plays in the page on the system player, seeks and pauses through its page
     * element, goes full screen, and its position is saved to history when another video takes over.
     */
    @Test
    public void pageVideoPlaysSeeksPausesSwitchesAndIsSaved() throws Exception {
        PageVideo page = new PageVideo(activity);
        H5VideoPlayer player = play(page, "first", new H5VideoInfo());
        assertEquals(IMediaPlayer.PlayerType.SYSTEM_PLAYER, player.getPlayerType());
        assertTrue(page.events.contains("prepared 700000"));
        assertTrue(player.isPlaying());

        player.seekTo(30000, true);
        idle();
        assertTrue(page.events.toString(), page.events.contains("seeked 30000"));
        player.dispatchPause(1);
        idle();
        assertFalse(player.isPlaying());
        assertTrue(page.events.contains("paused"));

        player.switchScreen(102);
        assertEquals(102, player.getScreenMode());
        assertEquals(102, page.getScreenMode());
        player.switchScreen(101);

        play(new PageVideo(activity), "second", new H5VideoInfo());
        H5VideoEpisodeInfo saved = null;
        for (int i = 0; i < 20 && (saved == null || saved.mPlayedTime == 0); i++) {
            idle();
            saved = H5VideoDataManager.getInstance().getEpisodeInfo(HOST + "first.html");
        }
        assertNotNull(saved);
        assertEquals(30000, saved.mPlayedTime);
    }

    /** The floating window needs the overlay permission; a tagged player is lent once to a page asking for it. */
    @Test
    public void liteWindowNeedsPermissionAndTaggedPlayerIsReused() throws Exception {
        H5VideoPlayer player = play(new PageVideo(activity), "clip", new H5VideoInfo());
        ShadowSettings.setCanDrawOverlays(false);
        player.switchScreen(103);
        assertEquals(101, player.getScreenMode());
        ShadowSettings.setCanDrawOverlays(true);
        player.switchScreen(103);
        assertEquals(103, player.getScreenMode());

        Bundle attr = new Bundle();
        attr.putString("key", "reuseId");
        attr.putString("value", "r1");
        player.onMiscCallBack("setVideoAttr", attr);
        H5VideoInfo reuse = new H5VideoInfo();
        reuse.mVideoUrl = player.getVideoUrl();
        reuse.mExtraData.putBoolean("reusePlayer", true);
        reuse.mExtraData.putString("reuseId", "r1");
        assertSame(player, manager.createVideoPlayer(activity, new PageVideo(activity), reuse, null, null));
        assertTrue((Boolean) player.onMiscCallBack("isPlayerReused", null));
    }
}
