package com.tencent.mtt.browser.video.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.video.VideoActivity;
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

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Runs in its own class: no browser activity may run before it. */
@RunWith(RobolectricTestRunner.class)
public class ThirdCallVideoTest {

    /** Another app's video, with no browser activity alive, plays full screen in VideoActivity; back leaves the player and that activity. */
    @Test
    public void videoWithoutBrowserPlaysInVideoActivity() throws Exception {
        VideoLinkDownloadTest.mountStorage();
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        Uri uri = Uri.fromFile(clip);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(700000, 0));
        OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"));
        Activity shown = ActivityHandler.getInstance().getRecordActivity();
        assertTrue(shown instanceof VideoActivity);
        H5VideoPlayer player = VideoManager.getInstance().getCurrentPlayer();
        assertSame(shown.getWindow().getDecorView(), player.getVideoView().getRootView());
        // the surface comes, as a device makes it for the player's surface view on screen
        ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf(SettingWindowTest.find(shown.getWindow().getDecorView(), SurfaceView.class)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // the user presses back once the player's panel shows (it takes the keys then)
        for (int i = 0; i < 40 && shown.getCurrentFocus() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(VideoManager.getInstance().getVideoPlayerList().contains(player));
        assertTrue(shown.isFinishing());
    }
}
