package com.tencent.mtt.browser.video.feedsvideo.userhome;

import com.tencent.mtt.browser.video.search.SearchPageTest;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.VidHandlers;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WindowRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoUserHomeTest {

    /** A user's home (xf://video/userhome?uid=) shows the author, their video count and their videos, with no refresh band. */
    @Test
    public void userHomeListsTheUsersVideos() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            server.part(VidHandlers.class).publish(1, "Cat plays the piano", "http://127.0.0.1/video/1.mp4", "u7", "Ann");
            server.part(VidHandlers.class).publish(2, "Sunset over the sea", "http://127.0.0.1/video/2.mp4", "u8", "Bo");
            server.part(VidHandlers.class).publish(3, "Cat sleeps", "http://127.0.0.1/video/3.mp4", "u7", "Ann");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            new WindowRequest("xf://video/userhome?uid=u7").setOpenType(1).setSource((byte) 0).open();
            String shown = "";
            for (int i = 0; i < 100 && !shown.contains("Cat plays the piano"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                ViewGroup frame = (ViewGroup) BrowserWindowManager.getInstance().getCurrentPage();
                shown = SearchPageTest.texts(frame.getChildAt(frame.getChildCount() - 1));
            }
            assertTrue(shown, shown.contains("Ann|"));
            assertTrue(shown, shown.contains("2|视频|"));
            assertTrue(shown, shown.contains("Cat sleeps|00:00|0观看|Cat plays the piano|"));
            assertTrue(shown, !shown.contains("Sunset"));
            // The list's refresh is off, so its start draws no refresh band over the header.
            ViewGroup frame = (ViewGroup) BrowserWindowManager.getInstance().getCurrentPage();
            assertTrue(!com.tencent.mtt.external.setting.SettingWindowTest.find(frame.getChildAt(frame.getChildCount() - 1),
                    com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost.class).isRefreshHeaderShowing());
        } finally {
            server.stop();
        }
    }
}
