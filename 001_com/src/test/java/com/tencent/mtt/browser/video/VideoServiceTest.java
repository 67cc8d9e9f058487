package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.facade.IPreferenceReceiver;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.facade.IVideoJsExtension;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.video.report.VideoReportHelper;
import com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.export.H5VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoServiceTest {

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    private static int players() {
        return H5VideoPlayerManager.getInstance().getActivePlayerCount();
    }

    /**
     * The registry's video service plays videos through the player manager and the engine; a player
     * without a page goes when the next one plays, and all go when the app exits.
     */
    @Test
    public void playVideoThroughRegistryCreatesEnginePlayer() {
        IVideoService service = QBContext.getInstance().getService(IVideoService.class);
        assertTrue(service instanceof VideoService);
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = "http://127.0.0.1/a.mp4";
        service.playVideo(info);
        H5VideoInfo second = new H5VideoInfo();
        second.mVideoUrl = "http://127.0.0.1/b.mp4";
        service.playVideo(second);
        assertEquals(1, players());
        assertTrue(service.isEnvReady());
        service.onAppExit();
        assertEquals(0, players());
    }

    /** rtsp/rtmp/mms urls are dispatched to the video service. */
    @Test
    public void streamingUrlsAreDispatchedToVideo() {
        int before = players();
        boolean handled = false;
        for (IUrlDispatherExtension ext : AppManifest.getInstance().queryExtensions(IUrlDispatherExtension.class,
                "rtsp://127.0.0.1/live")) {
            handled |= ext instanceof VideoUrlDispatherExt && ext.handleUrl("rtsp://127.0.0.1/live", false, null);
        }
        assertTrue(handled);
        assertEquals(before + 1, players());
    }

    /** The server's barrage preference reaches the players' settings. */
    @Test
    public void barragePreferenceIsStored() {
        AppManifest.getInstance().queryExtension(IPreferenceReceiver.class, "ANDROID_VIDEO_BARRAGE")
                .onPreferenceReceived("ANDROID_VIDEO_BARRAGE", "1");
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("qb_video_settings",
                Context.MODE_PRIVATE).getInt("video_qb_danmu_config", 0));
    }

    /** The pages' video JS API follows and unfollows shows in the engine's visit records. */
    @Test
    public void jsExtensionFollowsShows() {
        IVideoJsExtension js = QBContext.getInstance().getService(IVideoService.class).getVideoJsExtension();
        js.doFollowShows("{\"cid\":\"4242\"}", "jsVideo");
        assertTrue(js.getFollowShows("4242", "jsVideo"));
        js.deleteFollowShows("4242", "jsVideo");
        assertTrue(!js.getFollowShows("4242", "jsVideo"));
    }

    /** A player's link opens in the browser's current window. */
    @Test
    public void playerLinkOpensInBrowser() {
        H5VideoPlayerManager.getInstance().openUrlInCurrent("http://127.0.0.1/page.html");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.QQBrowser.action.VIEW_IN_CURRENT", started.getAction());
        assertEquals("http://127.0.0.1/page.html", started.getDataString());
    }

    /** A third-party VIEW intent becomes a video to play; an intent without data plays nothing. */
    @Test
    public void thirdCallInfoComesFromIntentData() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/m.mp4"));
        intent.putExtra(Intent.EXTRA_TITLE, "m");
        H5VideoInfo info = VideoReportHelper.getThirdCallInfo(intent);
        assertEquals("file:///sdcard/m.mp4", info.mVideoUrl);
        assertEquals("m", info.mWebTitle);
        assertNull(VideoReportHelper.getThirdCallInfo(new Intent(Intent.ACTION_VIEW)));
        assertNull(VideoHistoryManager.getInstance().playVideo(new H5VideoInfo()));
        assertTrue(VideoReportHelper.isSpecialScreenMode(103));
        assertTrue(!VideoReportHelper.isSpecialScreenMode(102));
    }
}
