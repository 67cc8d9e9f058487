package com.tencent.mtt.video.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoHost;
import com.tencent.mtt.video.export.VideoProxyDefault;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoManagerTest {
    private final List<Integer> counts = new ArrayList<Integer>();
    private IQbVideoManager manager;
    private Activity activity;

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (IQbVideoManager) VideoEngine.getInstance().getVideoManager();
        // the engine is loaded once per process, while each test has its own application
        VideoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        VideoReceiverManager.getInstance().disableReceiver();
        VideoEngine.getInstance().setVideoHost(new VideoHost(RuntimeEnvironment.getApplication()) {
            @Override
            public void onPlayerCountChanged(int count) {
                counts.add(count);
            }
        });
    }

    @After
    public void tearDown() {
        manager.destroyPlayers();
    }

    private IH5VideoPlayer create(H5VideoInfo info) {
        // a host whose close button destroys the player
        FeatureSupport features = new FeatureSupport();
        features.addFeatureFlag(32768L);
        return manager.createVideoPlayer(activity, new VideoProxyDefault(activity, 2), info, features, null);
    }

    /** The engine's manager makes players, tells the host their count, hears the system and destroys them. */
    @Test
    public void managerCreatesFansOutAndDestroys() {
        IH5VideoPlayer first = create(new H5VideoInfo());
        assertNotSame(first, create(new H5VideoInfo()));
        assertEquals(2, manager.getVideoPlayerList().size());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoManager.getInstance().isKeguardShowing());

        manager.destroyPlayers();
        assertTrue(manager.getVideoPlayerList().isEmpty());
        assertEquals(Integer.valueOf(0), counts.get(counts.size() - 1));
    }

    private void setBarrage(int mode) throws InterruptedException {
        Bundle values = new Bundle();
        values.putInt("mode", mode);
        manager.putSettingValues("setVideoBarrageSwitch", values);
        for (int i = 0; i < 100 && VideoSettingManager.getInstance().getVideoQbDanmuconfig() != mode; i++) {
            Thread.sleep(20);
        }
        VideoManager.getInstance().setDanmuMark();
        for (int i = 0; i < 100 && VideoSettingManager.getInstance().isVideoDanmuOpen() != (mode == 1); i++) {
            Thread.sleep(20);
        }
    }

    /** The host's barrage switch is stored under the key the danmu mark reads; unknown setting keys give nothing. */
    @Test
    public void barrageSwitchReachesDanmuMark() throws Exception {
        setBarrage(1);
        assertTrue(VideoSettingManager.getInstance().isVideoDanmuOpen());
        setBarrage(0);
        assertFalse(VideoSettingManager.getInstance().isVideoDanmuOpen());
        assertNull(manager.getSettingValues("noSuchSetting"));
    }
}
