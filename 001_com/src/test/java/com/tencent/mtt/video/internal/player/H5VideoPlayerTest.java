package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.os.Looper;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.stat.MTT.ReqNewVideoSrcReport;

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
    private WupStubServer server;

    /** A page's video element as the web core would drive it; it records what the player reports. */
    static class PageVideo extends VideoProxyDefault {
        final List<String> events = new ArrayList<String>();

        PageVideo(Activity activity) {
            super(activity, 1);
        }

        @Override
        public boolean canPagePlay() {
            return true;
        }

        @Override
        public void onPrepared(int duration, int width, int height) {
            events.add("prepared " + duration);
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
    public void setUp() throws Exception {
        server = new WupStubServer().start(0);
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (IQbVideoManager) VideoEngine.getInstance().getVideoManager();
        // the engine is loaded once per process, while each test has its own application
        VideoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        for (Object player : manager.getVideoPlayerList()) {
            ((H5VideoPlayer) player).onMiscCallBack("destroyPlayer", null);
        }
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
        FeatureSupport features = new FeatureSupport();
        features.addFeatureFlag(16L); // playback stats switched on
        H5VideoPlayer player = (H5VideoPlayer) manager.createVideoPlayer(activity, page, info, features, null);
        page.setVideoPlayer(player);
        page.setVideoInfo(info);
        player.play(info, 1);
        idle();
        return player;
    }

    /**
     * A page video plays in the page on the system player, seeks and pauses through its page
     * element, and its position is saved to history when another video takes over and goes full screen.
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
        assertTrue(page.events.contains("paused"));

        // the panel asks for the episode once the page's history entry exists
        for (int i = 0; i < 20 && H5VideoDataManager.getInstance().getEpisodeInfo(HOST + "first.html") == null; i++) {
            idle();
        }
        player.getEpisodeInfo();
        idle();
        PageVideo second = new PageVideo(activity);
        H5VideoPlayer other = play(second, "second", new H5VideoInfo());
        H5VideoEpisodeInfo saved = null;
        for (int i = 0; i < 20 && (saved == null || saved.mPlayedTime == 0); i++) {
            idle();
            saved = H5VideoDataManager.getInstance().getEpisodeInfo(HOST + "first.html");
        }
        assertNotNull(saved);
        assertEquals(30000, saved.mPlayedTime);

        other.switchScreen(102);
        assertEquals(102, second.getScreenMode());
    }

    /** When a chased show changes, the player takes its fresh history record in place of the one it holds. */
    @Test
    public void chasedShowChangeRefreshesHeldEpisode() throws Exception {
        H5VideoPlayer player = play(new PageVideo(activity), "chase", new H5VideoInfo());
        for (int i = 0; i < 20 && H5VideoDataManager.getInstance().getEpisodeInfo(HOST + "chase.html") == null; i++) {
            idle();
        }
        player.getEpisodeInfo();
        idle();
        H5VideoEpisodeInfo held = player.getEpisodeInfo();
        H5VideoDramaInfo drama = new H5VideoDramaInfo();
        drama.mDramaId = held.mDramaId;
        drama.mMaxSubId = 12;
        H5VideoDataManager.getInstance().insertDramaInfo(drama);
        VideoManager.getInstance().onChaseVideoChanged(held.mVideoId);
        idle();
        assertEquals(12, player.getEpisodeInfo().mMaxSubId);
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

    /** In full screen an upward swipe on the right of the video raises the media volume. */
    @Test
    public void fullScreenSwipeRaisesVolume() throws Exception {
        H5VideoPlayer player = play(new PageVideo(activity), "swipe", new H5VideoInfo());
        player.switchScreen(102);
        idle();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        View video = player.getVideoView();
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 700, 0));
        for (int i = 1; i <= 10; i++) {
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 600, 700 - i * 40, 0));
        }
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 600, 300, 0));
        idle();
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);
    }

    /** A feeds video in the page shows the feeds bar, and the panel can tell how tall its bottom bar is. */
    @Test
    public void feedsVideoPanelGivesItsBottomBarHeight() throws Exception {
        H5VideoInfo info = new H5VideoInfo();
        info.mExtraData.putString("isFeedsVideo", "true");
        H5VideoPlayer player = play(new PageVideo(activity), "feeds", info);
        assertTrue(player.isFeedsVideo());
        assertTrue(player.mMediaController.getBottomBarHeight() > 0);
    }

    /** A page's stat request sends the playback report to the stat server stand-in. */
    @Test
    public void playbackReportReachesStatServer() throws Exception {
        play(new PageVideo(activity), "stat", new H5VideoInfo()).onMiscCallBack("realTimeStat", null);
        List<UniPacket> sent = server.received("newLogProxy", "ReportVideoSrcInfo");
        for (int i = 0; i < 20 && sent.isEmpty(); i++) {
            idle();
            sent = server.received("newLogProxy", "ReportVideoSrcInfo");
        }
        ReqNewVideoSrcReport report = sent.get(0).get("req");
        assertEquals(HOST + "stat.mp4", report.stVideoSrcInfo.sSrcUrl);
    }
}
