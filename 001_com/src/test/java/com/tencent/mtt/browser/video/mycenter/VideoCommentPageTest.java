package com.tencent.mtt.browser.video.mycenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.VidHandlers;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.window.BrowserWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoCommentPageTest {

    /** The detail page (xf://xiafancomment) leaves on the back key: its player view restores the main activity's system bar. */
    @Test
    public void detailPageLeavesOnBack() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            server.part(VidHandlers.class).publish(7, "video 7", "http://127.0.0.1/video/7.mp4", "u7", "user 7");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("xf://xiafancomment?vid=7"))).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(BrowserWindowManager.getInstance().getCurrentPage().getCurrentWebView() instanceof VideoCommentPage);
            assertNotNull(main.getSystemBarColorManager());
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(BrowserWindowManager.getInstance().getCurrentPage().getCurrentWebView() instanceof VideoCommentPage);
        } finally {
            server.stop();
        }
    }
}
