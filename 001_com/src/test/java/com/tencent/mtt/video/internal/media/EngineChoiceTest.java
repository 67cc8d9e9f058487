package com.tencent.mtt.video.internal.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.internal.controller.vr.VRPluginSession;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EngineChoiceTest {

    /** Records what a dex plugin factory hands back. */
    static class Requester implements ITVKCreatePlayerRequester {
        boolean answered;
        Object player;
        int errorCode;

        @Override
        public void onTVKPlayerCreated(Object player, Throwable lastError, int errorType, int errorCode) {
            answered = true;
            this.player = player;
            this.errorCode = errorCode;
        }

        @Override
        public Object getArgs1() {
            return null;
        }

        @Override
        public Object getArgs2() {
            return null;
        }

        @Override
        public Object getArgs3() {
            return null;
        }
    }

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        VideoEngine.getInstance().getVideoManager();
        VideoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** The system player is built on request; TVK and VR plugins that are not installed answer with no player and the plugin's error. */
    @Test
    public void systemPlayerIsBuiltAndMissingPluginsFallBack() throws Exception {
        IMediaPlayerInter system = MediaPlayerSelector.createPlayer(RuntimeEnvironment.getApplication(),
                IMediaPlayer.DecodeType.UNKNOW, IMediaPlayer.PlayerType.SYSTEM_PLAYER, 0, 0, null, null);
        assertEquals(IMediaPlayer.PlayerType.SYSTEM_PLAYER, system.getPlayerType());
        assertNull(MediaPlayerSelector.createPlayer(RuntimeEnvironment.getApplication(),
                IMediaPlayer.DecodeType.UNKNOW, IMediaPlayer.PlayerType.QVOD_PLAYER, 0, 0, null, null));

        Requester tvk = new Requester();
        QBTVKPlayerFactory.getInstance().reqCreatePlayer(tvk);
        Requester vr = new Requester();
        VRPluginSession.getInstance().reqCreatePlayer(vr);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tvk.answered && vr.answered);
        assertNull(tvk.player);
        assertNull(vr.player);
        assertTrue(tvk.errorCode < -30000);
    }

    /** Without the decoder plugin, the duration of a video comes from the system's metadata reader. */
    @Test
    public void durationFallsBackToSystemRetriever() {
        String url = "http://127.0.0.1:9/d.mp4";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        assertEquals(60000L, VideoManager.getInstance().getVideoTotalDuration(url));
    }

    /** Reader music plays on the system player; asking for the decoder plugin that is missing reports a failed preparation. */
    @Test
    public void readerMusicPlaysAndMissingDecoderIsReported() {
        final List<String> events = new ArrayList<String>();
        IMusicEvent recorder = (IMusicEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IMusicEvent.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        return null;
                    }
                });
        IQbVideoManager manager = (IQbVideoManager) VideoEngine.getInstance().getVideoManager();
        String url = "http://127.0.0.1:9/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        IMusicPlayer music = manager.createMusicPlayer(RuntimeEnvironment.getApplication());
        music.setEvent(recorder);
        music.setMusicPath(url);
        music.preLoad(false);
        shadowOf(Looper.getMainLooper()).idle();
        music.start();
        assertTrue(events.contains("onMusicPrepare"));
        assertTrue(music.isPlaying());

        IMusicPlayer decoded = manager.createMusicPlayer(RuntimeEnvironment.getApplication());
        decoded.setEvent(recorder);
        decoded.preLoad(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.toString().contains("onPrepareFinished[-1"));
    }
}
